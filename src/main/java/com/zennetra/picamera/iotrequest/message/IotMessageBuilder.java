package com.zennetra.picamera.iotrequest.message;

/**
 * The body of a message-center update about one message (for example "read"): which message,
 * its type and the new read state.
 */
public class IotMessageBuilder {
    private long messageId;
    private String type;
    private String messageType;
    private String method;
    private int version;
    private int readStatus;
    private int flags;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
