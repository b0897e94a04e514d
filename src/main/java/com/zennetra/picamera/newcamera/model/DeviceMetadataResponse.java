package com.zennetra.picamera.newcamera.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cloud's DeviceMetadata query; nothing reads it beyond the code and the raw data.
 */
public class DeviceMetadataResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private JsonElement data;
}
