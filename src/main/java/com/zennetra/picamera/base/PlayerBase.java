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

    default void refreshControls() {
    }

    default void onPlayerIdle() {
    }

    default void onPlayerStopped() {
    }

    default void hide() {
    }
}
