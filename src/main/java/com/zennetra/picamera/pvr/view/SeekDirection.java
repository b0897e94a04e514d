package com.zennetra.picamera.pvr.view;

/** Which way a touch seek moved the ruler's time: forward (1), back (2) or not at all (0). */
public class SeekDirection {
    public static final int NONE = 0;
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;

    private int direction = NONE;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
