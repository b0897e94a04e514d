package com.zennetra.picamera.api.bind;

public class BindTimeWindowRequest {
    public static final String PATH = "/awss/time/window/user/bind";
    public static final String API_VERSION = "1.0.0";

    private String productKey;
    private String deviceName;

    public void setProductKey(String productKey) { this.productKey = productKey; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
}
