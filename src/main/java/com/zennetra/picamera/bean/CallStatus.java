package com.zennetra.picamera.bean;

public class CallStatus {
    private int status;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
