package com.zennetra.picamera.thing;

/**
 * Asks for a device's basic info (its online status among it).
 * Sent by RequestBuilder2 to /thing/info/get; the reply's data is a bean.ThingInfo.
 */
public class ThingInfoRequest {

    public static final String PATH = "/thing/info/get";
    public static final String API_VERSION = "1.0.2";

    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
