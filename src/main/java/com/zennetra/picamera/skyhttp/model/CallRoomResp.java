package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * A created call room.
 */
public class CallRoomResp extends BaseResponse {
    @SerializedName("data")
    private CallRoomInfo data;

    public CallRoomInfo getData() {
        return data;
    }

    public void setData(CallRoomInfo data) {
        this.data = data;
    }
}
