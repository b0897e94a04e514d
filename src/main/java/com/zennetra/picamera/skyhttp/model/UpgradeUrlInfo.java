package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The update server's record of a device found by its serial number.
 */
public class UpgradeUrlInfo {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private DeviceCurrentInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DeviceCurrentInfo getData() {
        return data;
    }

    public void setData(DeviceCurrentInfo data) {
        this.data = data;
    }
}
