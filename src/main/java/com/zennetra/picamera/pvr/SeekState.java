/*
 * Holds one seek time plus a mode of idle, drag or fixed. setDragTime and setFixedTime store the
 * time and switch the mode together. reset only returns to idle and leaves the last time readable
 * through getTime.
 */
package com.zennetra.picamera.pvr;

public class SeekState {
    private static final int MODE_IDLE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_FIXED = 2;

    private int mode = MODE_IDLE;
    private long time;

    public void reset() {
        mode = MODE_IDLE;
    }

    public long getTime() {
        return time;
    }

    public boolean isIdle() {
        return MODE_IDLE == mode;
    }

    public boolean isFixed() {
        return MODE_FIXED == mode;
    }

    public boolean isDrag() {
        return MODE_DRAG == mode;
    }

    public void setFixedTime(long time) {
        this.time = time;
        mode = MODE_FIXED;
    }

    public void setDragTime(long time) {
        this.time = time;
        mode = MODE_DRAG;
    }

    @Override
    public String toString() {
        return "timeMillSec: " + time + ", type: " + mode;
    }

}
