package com.zennetra.picamera.request.upgrade;

/**
 * Confirms that the device shall install the released firmware.
 * Sent by RequestBuilder2 to /thing/ota/upgrade/confirm.
 */
public class ConfirmUpgradeRequest {

    public static final String PATH = "/thing/ota/upgrade/confirm";
    public static final String API_VERSION = "1.0.0";

    private String iotId;

    private String version;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
