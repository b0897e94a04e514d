package com.zennetra.picamera.bean;

import java.util.Map;

public class DeviceDetail {
    private int networkConfig;
    private Map<String, String> fileUrlMap;

    public int getNetworkConfig() { return networkConfig; }
    public Map<String, String> getFileUrlMap() { return fileUrlMap; }
    // TODO fetchNetworkConfig()  # InitDeviceActivity.java:94
}
