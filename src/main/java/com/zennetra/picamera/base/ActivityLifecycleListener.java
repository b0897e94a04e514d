package com.zennetra.picamera.base;

import android.os.Bundle;

/**
 * Implementers receive the Activity lifecycle callbacks by name, plus foreground, background and a
 * final release.
 */
public interface ActivityLifecycleListener {
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onRestart();
    void onStop();
    void onPause();
    void onDestroy();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onForeground();
    void onBackground();
    void release();

    /** Binds the listener's views once, before its first onCreate. */
    default void onInit() {
    }

    /** Shows the listener's views again after the screen turned back to it. */
    default void onConfigurationChangedForInit() {
    }

    /** Hides the listener's views when the screen turns away from it. */
    default void onHide() {
    }
}
