package com.zennetra.picamera.bean;

public class PtzLocationInfo {
    private int x;
    private int y;

    public int getX() { return x; }
    public int getY() { return y; }
}
