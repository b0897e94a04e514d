package com.zennetra.picamera.newcamera.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Reply of the product metadata query: the product's details for adding it.
 */
public class DeviceMetadataResponse extends BaseResponse {
    @SerializedName("data")
    private DeviceDetail data;

    public DeviceDetail getData() {
        return data;
    }
}
