package com.zennetra.picamera.push;

/**
 * Where a pushed change comes from: the device (iot id, product key, device and nick name) and the
 * result code and message that came with it (0 and empty when it went through).
 */
public class ErrorInfo {
    private final String iotId;
    private final String productKey;
    private final String deviceName;
    private final String nickName;
    private final int code;
    private final String message;

    public ErrorInfo(String iotId, String productKey, String deviceName, String nickName, int code, String message) {
        this.iotId = iotId;
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.nickName = nickName;
        this.code = code;
        this.message = message;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "iotId: " + iotId + ", productKey: " + productKey + ", deviceName: " + deviceName
                + ", nickName: " + nickName + ", code: " + code + ", message: " + message;
    }
}
