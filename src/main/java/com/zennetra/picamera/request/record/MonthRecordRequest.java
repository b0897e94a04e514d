package com.zennetra.picamera.request.record;

/**
 * Asks the cloud which days of a month ("yyyyMM") have cloud recordings of a device.
 * Sent by RequestBuilder2 to PATH; answered with MonthRecordFlags.
 */
public class MonthRecordRequest {
    public static final String PATH = "/vision/customer/monthrecord/query";
    public static final String API_VERSION = "2.0.0";

    private String iotId;
    private String month;

    public String getIotId() { return iotId; }
    public void setDeviceId(String iotId) { this.iotId = iotId; }
    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
}
