package com.zennetra.picamera.utils;

import android.graphics.Rect;

import java.util.ArrayDeque;

/** A small pool of Rects reused by draw passes, holding at most maxSize free ones. */
public class RectPool {
    private final int maxSize;
    private final ArrayDeque<Rect> free = new ArrayDeque<>();

    public RectPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public Rect acquire() {
        Rect rect = free.poll();
        return rect != null ? rect : new Rect();
    }

    public void release(Rect rect) {
        if (rect != null && free.size() < maxSize) {
            rect.setEmpty();
            free.push(rect);
        }
    }
}
