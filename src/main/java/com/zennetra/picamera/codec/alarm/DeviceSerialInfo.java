package com.zennetra.picamera.codec.alarm;

public class DeviceSerialInfo {
    private int serialNumber;

    public int getSerialNumber() { return serialNumber; }
}
