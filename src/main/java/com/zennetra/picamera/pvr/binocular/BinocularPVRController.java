/*
 * Implements the time-ruler seek callbacks for one player of the binocular screen by forwarding
 * each call to that player, its presenter, the activity or the ruler controls. Player questions
 * such as position, playing state and stored time items go to the player. Refreshes, stopping all
 * recording and day-list loads go to the activity, which acts on all players. Loading feedback
 * goes through the presenter, and ruler progress and titles go to the control view.
 */
package com.zennetra.picamera.pvr.binocular;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennetra.picamera.base.PlayerControlView;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

public class BinocularPVRController implements TouchSeekTimeHelper.SeekPresenter {

    private PvrPlayerHelper player = null;
    private BinocularPVRPresenter binocularHelper;
    private BinocularPVRActivity activity;
    private PlayerControlView timeRulerHelper = null;

    /**
     * Takes the player from the given presenter, so the player and the presenter belong together.
     */
    public BinocularPVRController(BinocularPVRPresenter binocularHelper, BinocularPVRActivity wrapper, PlayerControlView timeRulerHelper) {
        this.binocularHelper = binocularHelper;
        this.player = this.binocularHelper.getPlayer();
        this.activity = wrapper;
        this.timeRulerHelper = timeRulerHelper;
    }

    /**
     * This constructor takes the presenter of the player and the portrait controls as the ruler
     * from the activity.
     */
    public BinocularPVRController(PvrPlayerHelper bridge, BinocularPVRActivity wrapper) {
        this.binocularHelper = wrapper.getPresenterOf(bridge);
        this.player = bridge;
        this.activity = wrapper;
        this.timeRulerHelper = wrapper.getPortraitPresenter();
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return activity.getTimeRulerView();
    }

    @Override
    public boolean seekTo(long zoomTimeMilliseconds) {
        return player.seekTo(zoomTimeMilliseconds);
    }

    @Override
    public void attachRuler(@NonNull PVRTimeRulerView view) {
        activity.bindPlayersToRuler(view);
    }

    @Override
    public long getZoomStartTime() {
        // The zoom start is the player's current position, not a stored ruler value.
        return player.getCurrentPosition();
    }

    @Override
    public void loadDate(String date) {
        activity.requestDayList(date);
    }

    @Override
    public boolean hasTimeItems(String date) {
        // Three different store checks back the date questions: hasTimeItems uses hasDate,
        // hasDataForDate uses hasMonth and isDateCached uses hasDataOn.
        return player.getTimeItemStore().hasDate(date);
    }

    @Override
    public void prepareSeek() {
        // Preparing a seek stops only this player; the other players are not touched here.
        player.stop();
    }

    @Override
    public void updateRulerTime(long zoomTimeMilliseconds) {
        timeRulerHelper.setProgress(zoomTimeMilliseconds);
    }

    @Override
    public boolean isResumed() {
        return activity.isResumedState();
    }

    @Override
    public String formatDate(long zoomTimeMilliseconds) {
        return player.formatDayTimeAlt(zoomTimeMilliseconds);
    }

    @Override
    public String formatTime(long zoomTimeMilliseconds) {
        return player.formatDayTime(zoomTimeMilliseconds);
    }

    @Override
    public void setPendingSeek(long zoomTimeMilliseconds) {
        // A pending seek is not stored here; instead the activity is asked to request time items
        // for that time.
        activity.requestTimeItemsOnSeek(zoomTimeMilliseconds);
    }

    @Override
    public void setPendingDate(String date) {
        // Only updates the ruler title; the player's source changes in setCurrentDate.
        timeRulerHelper.showTitle(date);
    }

    @Override
    public void setCurrentDate(String date) {
        player.setSource(date);
    }

    @Override
    public boolean hasDataForDate(String date) {
        return player.getTimeItemStore().hasMonth(date);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onSeekNotReady() {
        // If the current item can play, the presenter is told the video is ready; otherwise it
        // shows loading. startPlayback uses the same rule.
        if (player.isCurrentItemPlayable()) {
            binocularHelper.notifyVideoReady();
        } else {
            binocularHelper.showPlayerLoading();
        }
    }

    @Override
    public void stopRecord() {
        // Stops only this player's recording, and refreshes the controls only when a recording was
        // actually running.
        if (player.isStreamRecording()) {
            player.stopRecord();
            timeRulerHelper.refreshControls();
        }
    }

    @Override
    public void startPlayback() {
        if (player.isCurrentItemPlayable()) {
            binocularHelper.notifyVideoReady();
        } else {
            binocularHelper.showPlayerLoading();
        }
    }

    @Override
    public boolean isDateCached(String dateText) {
        return player.getTimeItemStore().hasDataOn(dateText);
    }

    @Override
    public TimeItem getSelectedItem() {
        return player.getCurrentRecord();
    }

    @Override
    public List<TimeItem> getTimeItems() {
        return player.getItems();
    }

    @Override
    public void resetRecordState() {
        // Acts on every player of the activity, unlike the player-level calls above; finishSeek
        // likewise stops recording on all of them.
        activity.refreshAllPlayers();
    }

    @Override
    public void restoreState() {
        binocularHelper.showEmptyState();
    }

    @Override
    public void finishSeek() {
        activity.stopAllRecording();
    }

    @Override
    public long getTimeByDate(String date) {
        // getTimeByDate and getStartTime parse the date with two different player methods,
        // parseDayMillis and parseDayMillisAlt.
        return player.parseDayMillis(date);
    }

    @Override
    public long getStartTime(String pendingDate) {
        return player.parseDayMillisAlt(pendingDate);
    }

    @Override
    public Context getContext() {
        return activity;
    }
}
