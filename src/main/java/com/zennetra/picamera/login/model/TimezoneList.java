package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * One time zone of a region: its id, English name, offset from UTC in milliseconds and the place it is named after.
 */
public class TimezoneList {
    @SerializedName("id")
    private int id;

    @SerializedName("nameEng")
    private String name;

    @SerializedName("deviationAmount")
    private int offset;

    @SerializedName("remark")
    private String region;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
