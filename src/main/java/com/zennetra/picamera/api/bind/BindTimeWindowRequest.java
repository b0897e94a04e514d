package com.zennetra.picamera.api.bind;

public class BindTimeWindowRequest {
    private String productKey;
    private String deviceName;

    public void setProductKey(String productKey) { this.productKey = productKey; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
}
