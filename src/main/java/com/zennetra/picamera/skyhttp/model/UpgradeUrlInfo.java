package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A device's firmware package found by its serial number.
 */
public class UpgradeUrlInfo {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private UpgradeDetail data;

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

    public UpgradeDetail getData() {
        return data;
    }

    public void setData(UpgradeDetail data) {
        this.data = data;
    }
}
