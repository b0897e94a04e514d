package com.zennetra.picamera.rename.request;

/**
 * Unbinds a device from the signed-in account (IoT API /uc/unbindAccountAndDev).
 */
public class UnbindRequest {

    public static final String PATH = "/uc/unbindAccountAndDev";
    public static final String API_VERSION = "1.0.2";

    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
