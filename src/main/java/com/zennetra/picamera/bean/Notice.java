package com.zennetra.picamera.bean;

public class Notice {
    private int status;
    private long createTime;
    private String description;

    public int getStatus() { return status; }
    public long getCreateTime() { return createTime; }
    public String getDescription() { return description; }
}
