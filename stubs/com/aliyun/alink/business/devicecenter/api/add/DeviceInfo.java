/* Stand-in for the Aliyun device-center SDK: a device found on the LAN, waiting to be bound. */
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String token;
    public String devType;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + "}";
    }
}
