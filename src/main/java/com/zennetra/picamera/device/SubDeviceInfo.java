package com.zennetra.picamera.device;

import com.google.gson.annotations.SerializedName;

/** A device under a gateway, as the platform's sub-device list gives it. */
public class SubDeviceInfo {
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("status")
    private int status;

    public String getIotId() { return iotId; }
    public int getStatus() { return status; }
}
