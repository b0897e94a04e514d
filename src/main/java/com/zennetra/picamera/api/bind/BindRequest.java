package com.zennetra.picamera.api.bind;

public class BindRequest {
    public static final String PATH = "/awss/token/user/bind";
    public static final String API_VERSION = "1.0.0";

    private String productKey;
    private String deviceName;
    private String token;

    public void setProductKey(String productKey) { this.productKey = productKey; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setToken(String token) { this.token = token; }
}
