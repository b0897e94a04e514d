package com.zennetra.picamera.codec.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Transient per-camera state that screens share while the app runs (last values seen by name).
 */
public class StateCache {
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void clear() {
        values.clear();
    }
}
