package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a PTZ cruise path: its place in the path and the pan/tilt position.
 */
public class CruisePoint {
    @SerializedName("Index")
    private int index;
    @SerializedName("X")
    private int x;
    @SerializedName("Y")
    private int y;

    public CruisePoint() {
    }

    public CruisePoint(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getIndex() { return index; }
    public int getX() { return x; }
    public int getY() { return y; }
}
