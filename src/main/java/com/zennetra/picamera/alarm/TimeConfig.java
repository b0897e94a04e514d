/*
 * Holds device time as a long value, a text form of it and an int time zone, each under a
 * JCPSerializedName key. The three fields are independent, so setting one never updates the
 * others.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class TimeConfig {
    @JCPSerializedName("time")
    private long time;
    @JCPSerializedName("timestr")
    private String timeStr;
    @JCPSerializedName("timezone")
    private int timeZone;

    public long getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
