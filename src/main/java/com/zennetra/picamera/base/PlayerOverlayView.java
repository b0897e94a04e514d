/*
 * Contract for the overlay of a recorded video player. It covers control visibility, title,
 * progress, messages, fullscreen, the day playlist, the time ruler and a record button. The
 * defaults after these are player, recording and open-PVR events left empty, so each presenter
 * overrides only the events it reacts to.
 */
package com.zennetra.picamera.base;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

public interface PlayerOverlayView extends PlayerBase {
    void hideControls();
    void showControls();

    /**
     * Playback state values, from idle through playing and paused to stopped.
     */
    int STATE_IDLE = 0;
    int STATE_PLAYING = 1;
    int STATE_PAUSED = 2;
    int STATE_STOPPED = 3;

    void stopPlayback();

    void resumePlayback();

    void showTitle(String source);

    boolean isFullscreen();
    void setProgress(long progress);
    void showMessage(String text);
    void showMessageWithCode(String text, int status);
    void toggleFullscreen();
    /**
     * Takes the position and the total together, so the overlay can show progress as a share;
     * 30000 of 60000 would be half way.
     */
    void updateProgress(long progress, long duration);
    void onPlayComplete();
    void playItem(DayMessageList.DayMessageInfo item, int duration);
    PvrPlaylist getPlaylist();

    CameraPortraitPlayerLayout getPlayerLayout();

    void showWarning(String source);
    void showToast(String text, int type);

    boolean onBackPressed();

    void hideOverlay();
    void showRecordButton();

    PVRTimeRulerView getTimeRulerView();

    // Player and screen events the cloud video presenters react to; no effect unless a presenter
    // overrides them.

    default void startPlayback() {
    }

    default void showPresenter() {
    }

    default void refreshOpenPvrState() {
    }

    default void onPlaybackStopped() {
    }

    default void disableOpenPvr() {
    }

    default void onPvrDisabled() {
    }

    default void onPlayerBuffering() {
    }

    default void onPlayerNoop() {
    }

    default void notifyFirstFrameRendered() {
    }

    default void onRecordNoop() {
    }

    default void onPlayerProgressNoop(int value) {
    }

    /**
     * Empty by default, so the ruler does not move unless a presenter overrides this.
     */
    default void setTimeOnRuler(long timeMillSec) {
    }

    default void onPlayPaused() {
    }

    default void onDateNoop() {
    }

    default RecordCallback getRecordListener() {
        // Null unless overridden, so callers must check before using the returned callback.
        return null;
    }

    default void refreshPvrState() {
    }

    default void onRecordEvent() {
    }

    default void hidePresenter() {
    }
}
