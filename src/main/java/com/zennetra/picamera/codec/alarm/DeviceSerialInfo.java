package com.zennetra.picamera.codec.alarm;

public class DeviceSerialInfo {
    private String serialNumber;

    public String getSerialNumber() { return serialNumber; }
}
