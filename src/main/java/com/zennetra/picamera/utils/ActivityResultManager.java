package com.zennetra.picamera.utils;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.base.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a screen's activity results to every listener registered on it, and gives out request
 * codes that don't repeat within the screen.
 */
public class ActivityResultManager {
    private final List<ActivityResultListener> listeners = new ArrayList<>();
    private int nextRequestCode = 0x100;

    public synchronized int generateRequestCode() {
        return nextRequestCode++;
    }

    public synchronized void register(ActivityResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void dispatchResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        List<ActivityResultListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (ActivityResultListener listener : copy) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
