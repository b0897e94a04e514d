package com.zennetra.picamera.newcamera.binding;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.newcamera.model.DeviceOwner;

import java.util.List;

/**
 * Reply of the binding-user query: the users bound to a device.
 */
public class DeviceOwnerResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private List<DeviceOwner> ownerList;

    public int getCode() {
        return code;
    }

    public List<DeviceOwner> getOwnerList() {
        return ownerList;
    }
}
