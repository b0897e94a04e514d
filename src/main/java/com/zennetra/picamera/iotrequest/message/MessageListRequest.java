package com.zennetra.picamera.iotrequest.message;

/**
 * Asks the message center for one page of a device's alarm messages within a time range (one
 * day on the playback screens). The reply is a MessageListResponse: the page and the token of
 * the next one. Sent by RequestBuilder2 to PATH.
 */
public class MessageListRequest {

    public static final String PATH = "/message/center/device/message/page";
    public static final String API_VERSION = "1.0.0";

    /** Query by the time the message was made. */
    public static final int DEFAULT_QUERY_TYPE = 0;

    /** The day asked for (the caller's own key; not sent). */
    private transient String dateText;
    private long startTime;
    private long endTime;
    private String deviceName;
    private int nextToken;
    private int maxResults;
    private int queryType;
    private String messageType;
    private String targetType;

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getNextToken() {
        return nextToken;
    }

    public void setNextToken(int nextToken) {
        this.nextToken = nextToken;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
