package com.zennetra.picamera.request;

/**
 * Asks for a device's firmware state and version.
 * Sent by RequestBuilder2 to /thing/ota/firmware/get.
 */
public class FirmwareInfoRequest {

    public static final String PATH = "/thing/ota/firmware/get";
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
