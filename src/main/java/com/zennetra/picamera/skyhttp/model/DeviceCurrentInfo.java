package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the update server knows of a device found by its serial number: its model, which the
 * upgrade check then sends.
 */
public class DeviceCurrentInfo {
    @SerializedName("model")
    private String model;

    public String getModel() {
        return model;
    }
}
