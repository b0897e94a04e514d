package com.zennetra.picamera.newcamera.binding;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.newcamera.model.DeviceOwner;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * Reply of the binding-user query: the users bound to a device.
 */
public class DeviceOwnerResponse extends BaseResponse {
    @SerializedName("data")
    private List<DeviceOwner> ownerList;

    public List<DeviceOwner> getOwnerList() {
        return ownerList;
    }
}
