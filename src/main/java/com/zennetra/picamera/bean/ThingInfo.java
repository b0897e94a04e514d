package com.zennetra.picamera.bean;

public class ThingInfo {
    private int status;

    public int getStatus() { return status; }
}
