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
}
