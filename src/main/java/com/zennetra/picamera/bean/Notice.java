package com.zennetra.picamera.bean;

public class Notice {
    private int status;
    private String createTime;
    private String description;

    public int getStatus() { return status; }
    public String getCreateTime() { return createTime; }
    public String getDescription() { return description; }
}
