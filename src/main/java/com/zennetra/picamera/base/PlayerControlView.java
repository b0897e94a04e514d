/*
 * Contract for a playback screen that joins player control with the activity lifecycle callbacks.
 * Player control covers seek, stop, resume, fullscreen, progress, messages, the playlist and the
 * time ruler. The lifecycle hooks that screens rarely need get empty defaults, and onInit is
 * routed to initViews. The remaining defaults are player and list events that do nothing until a
 * presenter overrides them.
 */
package com.zennetra.picamera.base;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

public interface PlayerControlView extends PlayerBase, ActivityLifecycleListener {
    /**
     * Display mode values, from none through normal and fullscreen to a floating window.
     */
    int MODE_NONE = 0;
    int MODE_NORMAL = 1;
    int MODE_FULLSCREEN = 2;
    int MODE_FLOAT = 3;

    void onSeekRequest(long progress);
    void stopPlayback();
    void resumePlayback();

    void showTitle(String source);
    boolean isFullscreen();
    void setProgress(long progress);
    void showMessage(String text);
    void showMessageWithCode(String text, int status);
    void toggleFullscreen();
    void updateProgress(long progress, long duration);
    void onPlayComplete();
    void playItem(DayMessageList.DayMessageInfo item, int duration);
    PvrPlaylist getPlaylist();

    CameraPortraitPlayerLayout getPlayerLayout();

    void showWarning(String source);
    void showToast(String text, int type);

    boolean onBackPressed();

    void hideOverlay();

    PVRTimeRulerView getTimeRulerView();

    // The playback screens' activities drive their presenters through the lifecycle listener;
    // PlayerBase already gives onRestart and release.

    @Override
    default void onRestart() {
    }

    /**
     * One empty default covers both inherited release declarations, so an implementer need not
     * write its own.
     */
    @Override
    default void release() {
    }

    @Override
    default void onForeground() {
    }

    @Override
    default void onBackground() {
    }

    /** The views are bound by initViews. */
    @Override
    default void onInit() {
        // A screen that overrides onInit without calling initViews leaves its views unbound when
        // onCreate first runs.
        initViews();
    }

    @Override
    default void onConfigurationChangedForInit() {
    }

    @Override
    default void onHide() {
    }

    // Player and list events the playback presenters react to; no effect unless a presenter
    // overrides them.

    default RecordCallback getRecordListener() {
        // Null unless a presenter overrides it, so callers must null-check before handing
        // recording events to the result.
        return null;
    }

    default void enablePlayButton() {
    }

    default void enablePlayerStart() {
    }

    default void hideLoading() {
    }

    default void hidePlayer() {
    }

    default void hideView() {
    }

    default void notifyPaused() {
    }

    default void notifyPlayingPosition(long timeMillSec) {
    }

    default void onConfigurationChanged() {
    }

    default void onPageAttached() {
    }

    default void onDataReady() {
    }

    default void onDeleteEnd() {
    }

    default void onDeleteStart() {
    }

    default void onDetach() {
    }

    default void onEditEnd() {
    }

    default void onError() {
    }

    default void onExit() {
    }

    default void onFirstFrameRendered() {
    }

    default void onLoadEnd() {
    }

    default void onLoadStart() {
    }

    default void onNetworkSpeedChanged(int value) {
    }

    default void onPageDetached() {
    }

    default void onPlaybackEnded() {
    }

    default void onPlaybackStateChanged() {
    }

    default void onPlayer() {
    }

    default void onPlayerEnded() {
    }

    default void onPlayerPaused() {
    }

    default void onPlayerReset() {
    }

    default void onPlayingPosition(long timeMillSec) {
    }

    default void onPrepared() {
    }

    default void onDeviceCapacityUpdated() {
    }

    default void onRetry() {
    }

    default void onSeekFinished() {
    }

    default void onShowMenu() {
    }

    default void onStateIdle() {
    }


    default void showOverlay() {
    }

    default void showPlayerFailed() {
    }
}
