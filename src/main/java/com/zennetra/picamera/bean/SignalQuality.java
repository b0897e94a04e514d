package com.zennetra.picamera.bean;

public class SignalQuality {
    private int quality;

    public int getQuality() { return quality; }
}
