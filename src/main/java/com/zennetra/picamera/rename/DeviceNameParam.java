package com.zennetra.picamera.rename;

/**
 * Sets a device's name (nick name) for the account.
 * Sent by RequestBuilder2 to /uc/setDeviceNickName.
 */
public class DeviceNameParam {

    public static final String PATH = "/uc/setDeviceNickName";
    public static final String API_VERSION = "1.0.0";

    private String iotId;

    private String nickName;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
