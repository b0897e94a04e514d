package com.zennetra.picamera.api.upgrade;

/**
 * Asks whether a newer firmware is released for a device.
 * Sent by RequestBuilder2 to /thing/ota/upgrade/info.
 */
public class UpgradeInfoRequest {

    public static final String PATH = "/thing/ota/upgrade/info";
    public static final String API_VERSION = "1.0.0";

    private String iotId;

    private String version;

    private String identityId;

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

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
