package com.zennetra.picamera.utils;

/**
 * Marks a reusable request strategy as in use or recycled: clear() makes it valid again, recycle()
 * invalidates it so late replies to it are ignored.
 */
public class RecycleFlag {
    private volatile boolean recycled = false;

    public void clear() {
        recycled = false;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isValid() {
        return !recycled;
    }
}
