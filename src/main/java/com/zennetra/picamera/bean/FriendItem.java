package com.zennetra.picamera.bean;

public class FriendItem {
    private int status;
    private String userId;

    public int getStatus() { return status; }
    public String getUserId() { return userId; }
}
