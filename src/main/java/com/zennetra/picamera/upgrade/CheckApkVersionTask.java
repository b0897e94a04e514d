package com.zennetra.picamera.upgrade;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A running app-version check; the screen in front attaches to it to show its outcome.
 */
public class CheckApkVersionTask {

    private WeakReference<Activity> attached = new WeakReference<>(null);

    public void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    public void detach(Activity activity) {
        if (attached.get() == activity) {
            attached = new WeakReference<>(null);
        }
    }

    public Activity getAttachedActivity() {
        return attached.get();
    }
}
