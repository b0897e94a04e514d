package com.zennetra.picamera.message.model;

import com.zennetra.picamera.iotrequest.message.IotMessage;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An alarm message as the lists show it: the message center's IotMessage plus its local day
 * ("yyyy-MM-dd" of its time), by which lists group and find it.
 */
public class MessageRecord {
    private final IotMessage message;
    private String dateText;

    public MessageRecord(IotMessage message) {
        this.message = message;
    }

    public IotMessage getMessage() {
        return message;
    }

    public long getMessageId() {
        return message.getMessageId();
    }

    public String getDeviceId() {
        return message.getIotId();
    }

    public String getIotId() {
        return message.getIotId();
    }

    public String getDeviceName() {
        return message.getDeviceName();
    }

    public String getEventType() {
        return message.getEventType();
    }

    /** The time of the event (ms); the creation time when the event time is missing. */
    public long getGmtCreate() {
        return message.getEventTime() != 0 ? message.getEventTime() : message.getGmtCreate();
    }

    public void setGmtCreateTime(long time) {
        message.setGmtCreate(time);
        dateText = null;
    }

    public void setTime(long time) {
        message.setGmtCreate(time);
        dateText = null;
    }

    public String getMessageDate() {
        if (dateText == null) {
            dateText = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getGmtCreate());
        }
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getReadStatus() {
        return message.getReadStatus();
    }

    /** 1: read. */
    public void setReadStatus(int readStatus) {
        message.setReadStatus(readStatus);
    }
}
