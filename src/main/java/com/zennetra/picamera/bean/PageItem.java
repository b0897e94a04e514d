package com.zennetra.picamera.bean;

public class PageItem {
    private int noticeType;
    private int status;

    public int getNoticeType() { return noticeType; }
    public int getStatus() { return status; }
}
