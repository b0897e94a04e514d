/*
 * Gson-mapped record of a device's id, image and device name, each null when its key is absent.
 */
package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

public class UpgradeDeviceInfo {
    /**
     * The JSON key iotId is stored as deviceId, so code reading the raw JSON looks for iotId, not
     * deviceId.
     */
    @SerializedName("iotId")
    private String deviceId;
    @SerializedName("image")
    private String image;
    @SerializedName("deviceName")
    private String deviceName;

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getImage() {
        return this.image;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
