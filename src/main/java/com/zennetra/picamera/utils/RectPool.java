package com.zennetra.picamera.utils;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Reuses Rect objects in drawing code so no garbage is made per frame. Keeps at most the given
 * number of free rects; acquire makes a new one when none is free.
 */
public class RectPool {
    private final ArrayDeque<Rect> free = new ArrayDeque<>();
    private final int capacity;

    public RectPool(int capacity) {
        this.capacity = capacity;
    }

    public Rect acquire() {
        Rect rect = free.poll();
        return rect != null ? rect : new Rect();
    }

    public void release(Rect rect) {
        if (rect == null || free.size() >= capacity || free.contains(rect)) {
            return;
        }
        rect.setEmpty();
        free.push(rect);
    }
}
