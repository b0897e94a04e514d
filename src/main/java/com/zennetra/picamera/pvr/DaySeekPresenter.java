package com.zennetra.picamera.pvr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

/**
 * What the ruler's seek helper (TouchSeekTimeHelper) asks of a playback screen, answered the way
 * the SD-card, cloud and ONVIF playback screens answer it alike: from the screen's player and its
 * day and month lists. A screen adds how its player reads and writes day texts and what its
 * presenter shows.
 */
public abstract class DaySeekPresenter implements TouchSeekTimeHelper.SeekPresenter {
    private final BaseActivity screen;
    /** The day the ruler moved to, loaded when the seek helper asks for it. */
    protected String pendingDate;

    protected DaySeekPresenter(BaseActivity screen) {
        this.screen = screen;
    }

    /** The screen's player (made when the screen is created, after this). */
    protected abstract PvrPlayer player();

    /** The time the player is at, or -1. */
    protected abstract long currentPosition();

    protected abstract List<? extends TimeItem> dayItems(String dateText);

    protected abstract boolean isMonthLoaded(String dateText);

    protected abstract boolean isDayLoaded(String dateText);

    protected abstract void requestMonth(String month);

    protected abstract void requestDay(String dateText);

    @Override
    public long getZoomStartTime() {
        return player().isPlaying() ? currentPosition() : -1;
    }

    @Override
    public Context getContext() {
        return screen;
    }

    @Override
    public void attachRuler(@NonNull PVRTimeRulerView rulerView) {
        player().setTimeRulerView(rulerView);
    }

    @Override
    public boolean isResumed() {
        return screen.isResumedState();
    }

    @Override
    public void setPendingDate(String dateText) {
        pendingDate = dateText;
    }

    @Override
    public boolean isPlaying() {
        return player().isPlaying();
    }

    @Override
    public void setCurrentDate(String dateText) {
        player().setSource(dateText);
    }

    @Override
    public <T extends TimeItem> T getSelectedItem() {
        return player().getCurrentRecord();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends TimeItem> List<T> getTimeItems() {
        return (List<T>) dayItems(player().getSource());
    }

    @Override
    public boolean hasTimeItems(String dateText) {
        return !dayItems(dateText).isEmpty();
    }

    @Override
    public boolean hasDataForDate(String dateText) {
        return isMonthLoaded(dateText) || isDayLoaded(dateText);
    }

    @Override
    public boolean isDateCached(String dateText) {
        return !isDayLoaded(dateText);
    }

    @Override
    public void loadDate(String dateText) {
        if (dateText != null && dateText.length() == 6) {
            requestMonth(dateText);
        }
        if (pendingDate != null) {
            requestDay(pendingDate);
        }
    }
}
