package com.zennetra.picamera.newcamera.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user bound to a device, as the binding-user query lists them; role "1" is the owner.
 */
public class DeviceOwner {
    @SerializedName("role")
    private String role;
    @SerializedName("phone")
    private String phone;

    public String getRole() {
        return role;
    }

    public String getPhone() {
        return phone;
    }
}
