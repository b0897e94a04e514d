package com.zennetra.picamera.bean;

public class SimCardInfo {
    private int iccid;
    private int imei;

    public int getIccid() { return iccid; }
    public int getImei() { return imei; }
}
