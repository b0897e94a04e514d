package com.zennetra.picamera.base;

import android.os.Bundle;

/**
 * A player screen's presenter, driven by its activity through the activity's lifecycle. The
 * player-state hooks (device offline, network error, first frame ...) have no effect unless the
 * presenter shows those states.
 */
public interface PlayerBase {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    default void initView() {
    }

    default void init() {
    }

    default void onEnter() {
    }

    default void onRestart() {
    }

    default void onFirstFrame() {
    }

    default void onTimeLimitReached() {
    }

    default void showPlayer() {
    }

    default void showNetworkError() {
    }

    default void showDeviceOffline() {
    }

    default void showDeviceInUse() {
    }

    default void showDeviceUpgrading() {
    }

    default void showDeviceUnknown() {
    }

    default void updateNetworkSpeed(int speed) {
    }

    default RecordCallback getRecordCallback() {
        return null;
    }

    default PlayerSurface getPlayerSurface() {
        return null;
    }

    default void refreshControls() {
    }

    default void refreshPlayer() {
    }

    default void pausePlayer() {
    }

    default void stopPlayer() {
    }

    default void resetPlayer() {
    }

    default void stopPlayback() {
    }

    default void onPlayerIdle() {
    }

    default void onPlayerStopped() {
    }

    default void hide() {
    }

    default RecordCallback getPresenterListener() {
        return null;
    }

    default void attach() {
    }

    default void detach() {
    }

    default void enableControls() {
    }

    default void hidePlayerLayout() {
    }

    default void initPortraitUi() {
    }

    default void initViews() {
    }


    default void notifyDevicePropertyUpdate() {
    }

    default void notifyDevicePropertyValueUpdate() {
    }

    default void notifyDurationTicked(long duration) {
    }

    default void notifyPlayerPrepared() {
    }

    default void notifyPlayerRenderedFirstFrame() {
    }

    default void onActive() {
    }

    default void onAlreadyPlaying() {
    }

    default void onAudioMuteChanged() {
    }

    default void onConfigurationChangedForInit() {
    }

    default void onConnected() {
    }

    /** The player buffers: the talk (speak) mode is left until it plays again. */
    default void leaveSpeakMode() {
    }

    default void onDeviceCapabilityChanged() {
    }

    default void onDeviceInfoUpdate() {
    }

    default void onDeviceOffline() {
    }

    default void onDevicePowerOff() {
    }

    default void onDevicePropertyUpdate() {
    }

    default void onDeviceReady() {
    }

    default void onDeviceUnavailable() {
    }

    default void onDisable() {
    }

    default void onDisconnect() {
    }

    default void onEmptyEvent() {
    }

    default void onHide() {
    }

    default void onInit() {
    }

    default void onMuteChanged() {
    }

    default void onMuteSettingChanged() {
    }

    default void onNetworkSpeed(int speed) {
    }

    default void onNetworkSpeedUpdate(int kilobytesPerSecond) {
    }

    default void onOpen() {
    }

    default void onPauseAndHide() {
    }

    default void onPlayError() {
    }

    default void onPlayerError() {
    }

    default void onPlayerComplete() {
    }

    default void onPlayFailed() {
    }

    default void onPlayProgress(long time) {
    }

    default void onPlaybackPosition(long millis) {
    }

    default void onPlayTimeUpdate(long playTimeInMillis) {
    }

    default void onPlayerAttached() {
    }

    default void onPlayerNotReady() {
    }

    default void onPlayerPrepared() {
    }

    default void onPlayerPreparing() {
    }

    default void onPlayerReady() {
    }

    default void onPlayerRecovered() {
    }

    default void onPlayerResumed() {
    }

    default void onPlayerRetry() {
    }

    default void onPlayerStarted() {
    }

    default void onPlayerStarting() {
    }

    default void onRecordTimeUpdate(long timeMillis) {
    }

    default void onRefresh() {
    }

    default void onRefreshProperty() {
    }

    default void onStartPreview() {
    }

    default void onStartingUp() {
    }

    default void onStopPreview() {
    }

    default void onStopRecord() {
    }

    default void onViewHidden() {
    }

    default void pausePlayback() {
    }

    default void release() {
    }

    default void showAllControls() {
    }

    default void showControls() {
    }


    default void showLoadEnd() {
    }

    default void showNetworkSpeed(int speed) {
    }

    default void showPlayFailed() {
    }

    default void showPlayerError() {
    }

    default void showPlayerLoading() {
    }

    default void showPlayerPreparing() {
    }

    default void showPlayerStopped() {
    }

    default void showVideoPlayer() {
    }

    default void stopPlay() {
    }
}
