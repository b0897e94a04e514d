package com.zennetra.picamera.device.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.config.DeviceProductInfo;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class DeviceBaseResponse extends BaseResponse {
    /** The device's product facts (kind, maker code, product type, model). */
    @SerializedName("data")
    private DeviceProductInfo data;

    public DeviceProductInfo getData() {
        return data;
    }
}
