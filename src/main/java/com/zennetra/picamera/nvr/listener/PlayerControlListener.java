package com.zennetra.picamera.nvr.listener;

/**
 * Player button callbacks, timeline seeking and navigation between items, and the player's
 * events; every callback is optional.
 */
public interface PlayerControlListener {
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

    default void onSeekPosition(int secendsOfDay) {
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
    default void onPlayerStateChanged(int state) {
    }
    default void onPlayerTimeUpdate(long time) {
    }
    default void onPlayerStopped() {
    }
}
