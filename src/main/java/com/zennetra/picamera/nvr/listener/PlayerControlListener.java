/*
 * Every member has a default, all empty except isPlayerResumedAlias, which answers false, so an
 * implementer overrides only what it handles and the rest do nothing. Many events exist under
 * several names, such as onPlayFailed, onPlayerFailed, notifyFailed and onFailed; each name is its
 * own method, so overriding one does not catch calls made through another.
 */
package com.zennetra.picamera.nvr.listener;

/**
 * Player button callbacks, timeline seeking and navigation between items, and the player's
 * events; every callback is optional.
 */
public interface PlayerControlListener {
    /**
     * With no override, a click reported here has no effect.
     */
    default void onFullscreenClick() {
    }
    default void onSnapshotClick() {
    }
    default void onRecordClick() {
    }
    default void onMuteClick() {
    }
    default void onPtzClick() {
    }
    default void onTalkClick() {
    }
    default void onStreamSwitch() {
    }
    default void onPanoramaClick() {
    }

    /**
     * The seek and time callbacks differ in type: an int position here and a long in
     * onTimeChanged; the default bodies ignore both.
     */
    default void onSeekPosition(int secondsOfDay) {
    }
    default void onTimeChanged(long current) {
    }
    default void onPreviousClick() {
    }
    default void onNextClick() {
    }

    // Player events, told to the screen that hosts the player.
    default void onRetryPlay() {
    }
    default void onPlayStart() {
    }
    default void onPlayFailed() {
    }
    default void onPlayFinished() {
    }
    default void onPlayerFatalError() {
    }
    default void onVideoReady() {
    }
    default void onFirstFrameRendered() {
    }
    default void hideLoadingView() {
    }
    default void onScrollStep(int step) {
    }
    default void onRetryPlayback() {
    }
    default void onStreamStopped() {
    }
    default void onPlayComplete() {
    }
    /**
     * The error code is passed through as given; the default drops it.
     */
    default void onPlayError(int code) {
    }
    default void onPlayProgress(long position) {
    }
    default void onPlayStop() {
    }
    default void onPlayerClick() {
    }
    default void onPlayerDoubleClick() {
    }
    default void onControlShow() {
    }
    default void onControlHide() {
    }
    default void onBackClick() {
    }
    /** Whether the player counts as resumed although its window is not the main one (float). */
    default boolean isPlayerResumedAlias() {
        return false;
    }
    default void onRecordStart() {
    }
    default void onRecordStop() {
    }
    default void onConnecting() {
    }
    default void onPlayerFailed() {
    }
    default void onDeviceOffline() {
    }
    default void onPlayerPrepared() {
    }
    default void onPropertyValueUpdate() {
    }
    default void onPlayerTryRestart() {
    }
    /**
     * The state arrives as a bare int; this interface gives no meaning to its values.
     */
    default void onPlayerStateChanged(int state) {
    }
    default void onPlayerTimeUpdate(long time) {
    }
    default void onPlayerStopped() {
    }

    // Player events under the names the two-lens screens give them.
    default void notifyPreparing() {
    }
    default void notifyPlayerPaused() {
    }
    default void notifyFailed() {
    }
    default void notifyOffline() {
    }
    default void notifyPlayerOnFatalError() {
    }
    default void notifyVideoReady() {
    }
    default void notifyPlayerReleased() {
    }
    default void notifyPlayerRenderedFirstFrame() {
    }
    /**
     * notifyPlayTimeChanged takes an int and notifyTimeMillSecChanged a long; they are separate
     * methods, so a host that wants both must override both.
     */
    default void notifyPlayTimeChanged(int seekPosition) {
    }
    default void notifyTimeMillSecChanged(long timeMillSec) {
    }
    default void notifyPlayerRestarting() {
    }
    default void notifyPlayerCompleted() {
    }
    default void onLoadingStart() {
    }
    default void onPlayReady() {
    }
    default void onFailed() {
    }
    default void onStopped() {
    }
    default void onFirstFrame() {
    }
    default void onFatalError() {
    }
    default void resetView() {
    }
    default void onTimeUpdate(long timestamp) {
    }
    default void onPositionUpdate(int bitRate) {
    }
    default void onPlayEnded() {
    }
    default void onPlayRetry() {
    }

    // Player and host events the two-lens live screen answers (as no-ops where it has none).
    default void onProgress(int progress) {
    }
    default void onPlayPrepared() {
    }
    default void onDeviceReset() {
    }
    default void onReceivedFirstIFrame() {
    }
    default void forceShowPlayerState() {
    }
    default void showPlayerState() {
    }
    default void showPlayerFailState() {
    }
    default void onFocusChanged() {
    }
    default void onVolumeChanged() {
    }
    /**
     * These read as commands but are empty defaults too, so calling them on a listener that does
     * not override them does nothing.
     */
    default void startPlay() {
    }
    default void stopPlaying() {
    }
    default void onPlayErrorBusy() {
    }
    default void capturePicture() {
    }
}
