package com.zennetra.picamera.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cloud's banner configuration query.
 */
public class BannerResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private RemoteBannerData data;

    public int getCode() {
        return code;
    }

    public RemoteBannerData getData() {
        return data;
    }
}
