package com.zennetra.picamera.model;

public class CruisePointInfo {
    private int y;
    private int x;
    private int index;

    public int getY() { return y; }
    public int getX() { return x; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
}
