package com.zennetra.picamera.pvr;

/**
 * The recording a playback player is on, and where it is with it: started, paused, stopped or
 * completed.
 */
public class PlaybackQueue<T extends TimeItem> {
    private static final int IDLE = 0;
    private static final int STARTED = 1;
    private static final int PAUSED = 2;
    private static final int STOPPED = 3;
    private static final int COMPLETED = 4;

    private T currentItem;
    private int state = IDLE;

    public synchronized T getCurrentItem() {
        return currentItem;
    }

    /** A new item starts idle. */
    public synchronized void setCurrentItem(T item) {
        if (item != currentItem) {
            state = IDLE;
        }
        currentItem = item;
    }

    public synchronized boolean hasItems() {
        return currentItem != null;
    }

    /** Started (or paused on the way) and not yet stopped or completed. */
    public synchronized boolean isCurrentItemPlayable() {
        return currentItem != null && (state == STARTED || state == PAUSED);
    }

    public synchronized void markStarted() {
        state = STARTED;
    }

    public synchronized void markPaused() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    public synchronized void markResumed() {
        if (state == PAUSED) {
            state = STARTED;
        }
    }

    public synchronized void markStopped() {
        state = STOPPED;
    }

    public synchronized void markCompleted() {
        state = COMPLETED;
    }

    public synchronized void clear() {
        currentItem = null;
        state = IDLE;
    }
}
