package com.zennetra.picamera.model;

/**
 * A PTZ position (a cruise point or the current position): its place in the list and pan/tilt.
 */
public class CruisePointInfo {
    private int y;
    private int x;
    private int index;

    public CruisePointInfo() {
    }

    public CruisePointInfo(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public void setX(int x) { this.x = x; }
    public int getX() { return x; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
}
