package com.zennetra.picamera.config.device.ota;

public class OtaInfo {
    private int serialNumber;
    private int model;

    public int getSerialNumber() { return serialNumber; }
    public int getModel() { return model; }
}
