package com.zennetra.picamera.iotrequest.message;

/**
 * Marks every alarm message of the account read.
 * Sent by RequestBuilder2 to /message/center/record/readall.
 */
public class MarkAllReadRequest {

    public static final String PATH = "/message/center/record/readall";
    public static final String API_VERSION = "1.0.0";

    private String type = "NOTICE";
}
