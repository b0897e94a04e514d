package com.zennetra.picamera.config.device.ota;

public class OtaInfo {
    private String serialNumber;
    private String model;

    public String getSerialNumber() { return serialNumber; }
    public String getModel() { return model; }
}
