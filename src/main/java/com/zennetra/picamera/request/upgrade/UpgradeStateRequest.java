package com.zennetra.picamera.request.upgrade;

/**
 * Asks for the state and progress of a running firmware upgrade.
 * Sent by RequestBuilder2 to /thing/ota/upgrade/progress.
 */
public class UpgradeStateRequest {

    public static final String PATH = "/thing/ota/upgrade/progress";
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
