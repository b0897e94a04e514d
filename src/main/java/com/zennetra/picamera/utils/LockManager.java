/*
 * A lazily created singleton hands out one lock object per name, so callers that use the same name
 * synchronize on the same monitor.
 */
package com.zennetra.picamera.utils;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.util.Map;

public class LockManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile LockManager instance;

    private Map<String, Object> locks = new ArrayMap<>();

    public static LockManager getInstance() {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取lock
     */
    public synchronized Object getLock(@NonNull String name) {
        // The method is synchronized because ArrayMap is not thread-safe. Entries are never
        // removed.
        Object o = locks.get(name);
        if (o == null) {
            o = new Object();
            locks.put(name, o);
        }

        return o;
    }
}
