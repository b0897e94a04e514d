package com.zennetra.picamera.utils;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.base.ActivityResultListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One screen's activity results: hands out request codes and passes each result to every
 * registered listener.
 */
public class ActivityResultManager {
    private final CopyOnWriteArrayList<ActivityResultListener> listeners = new CopyOnWriteArrayList<>();
    private int nextRequestCode = 0x100;

    /** A request code not handed out before by this manager (16-bit, as startActivityForResult needs). */
    public synchronized int generateRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode >= 0xFFFF ? 0x100 : nextRequestCode + 1;
        return code;
    }

    public void register(ActivityResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void dispatchResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener l : listeners) {
            l.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
