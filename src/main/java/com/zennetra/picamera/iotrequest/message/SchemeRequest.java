package com.zennetra.picamera.iotrequest.message;

/**
 * Asks which days of a month ("yyyy-MM") have messages: the reply's data maps "yyyy-MM-dd" to the
 * number of messages that day.
 * Sent by RequestBuilder2 to /message/center/record/scheme.
 */
public class SchemeRequest {

    public static final String PATH = "/message/center/record/scheme";
    public static final String API_VERSION = "1.0.0";

    private String deviceId;
    private String date;
    private String type;
    private String scope;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
