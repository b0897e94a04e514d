package com.zennetra.picamera.jcp.protocol.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.config.sub.SystemInfo;

/**
 * A JCP device's answer to the system-info query: the system description in "data".
 */
public class SystemInfoResponse {
    @SerializedName("data")
    private SystemInfo data;

    public SystemInfo getData() {
        return data;
    }

    public void setData(SystemInfo data) {
        this.data = data;
    }
}
