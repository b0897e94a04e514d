package com.zennetra.picamera.iotrequest.message;

/**
 * One alarm message as the message center lists it (device, event, time, read state). Sent by
 * RequestBuilder2 it is an update of one message: its data (an IotMessageBuilder) goes to
 * /message/center/record/update.
 */
public class IotMessage {

    public static final String PATH = "/message/center/record/update";
    public static final String API_VERSION = "1.0.0";

    private long messageId;
    private String iotId;
    private String deviceName;
    private String productKey;
    private String eventType;
    private long eventTime;
    private long gmtCreate;
    private int readStatus;
    private String picUrl;
    private IotMessageBuilder data;

    public long getMessageId() {
        return messageId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getEventType() {
        return eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setData(IotMessageBuilder data) {
        this.data = data;
    }
}
