package com.zennetra.picamera.bean.aliprotocol;

public class LinkageSetting {
    private int tracking;
    private int alarm;

    public int getTracking() { return tracking; }
    public void setTracking(int tracking) { this.tracking = tracking; }
    public int getAlarm() { return alarm; }
    public void setAlarm(int alarm) { this.alarm = alarm; }
}
