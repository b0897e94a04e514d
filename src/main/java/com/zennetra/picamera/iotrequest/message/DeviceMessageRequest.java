package com.zennetra.picamera.iotrequest.message;

/**
 * Deletes all alarm messages of one device.
 * Sent by RequestBuilder2 to /message/center/device/message/delete.
 */
public class DeviceMessageRequest {

    public static final String PATH = "/message/center/device/message/delete";
    public static final String API_VERSION = "1.0.0";

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
