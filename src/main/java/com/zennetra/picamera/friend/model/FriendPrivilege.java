package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;

/**
 * One privilege a friend has on a shared device: its name (e.g. "live", "playback", "talk", "ptz") and whether it is on.
 */
public class FriendPrivilege {
    @SerializedName("name")
    private String name;

    @SerializedName("enable")
    private int enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
