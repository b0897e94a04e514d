package com.zennetra.picamera.bean.aliprotocol;

public class CloudRecordInfo {
    private int beginTime;
    private int endTime;

    public int getBeginTime() { return beginTime; }
    public int getEndTime() { return endTime; }
}
