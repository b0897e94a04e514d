package com.zennetra.picamera.device;

public class SubDeviceInfo {
    private int iotId;
    private int status;

    public int getIotId() { return iotId; }
    public int getStatus() { return status; }
}
