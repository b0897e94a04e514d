package com.zennetra.picamera.utils;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets a screen that opens another one decide how that one finishes: the opener registers a
 * callback under a key and passes the key in the intent; the opened screen looks it up and hands
 * its result to it instead of finishing on its own. A callback is handed out once.
 */
public class InterceptEventManager {
    private static final InterceptEventManager INSTANCE = new InterceptEventManager();
    private final ConcurrentHashMap<String, EventCallback> callbacks = new ConcurrentHashMap<>();

    public static InterceptEventManager getInstance() {
        return INSTANCE;
    }

    public void register(String key, EventCallback callback) {
        callbacks.put(key, callback);
    }

    public EventCallback getCallback(String key) {
        return key == null ? null : callbacks.remove(key);
    }

    public interface EventCallback {
        void onIntercept(Activity activity, String newValue);
    }
}
