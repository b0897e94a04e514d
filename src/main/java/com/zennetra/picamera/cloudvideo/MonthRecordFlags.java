package com.zennetra.picamera.cloudvideo;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud's answer about a month: one character per day, '1' where cloud recordings exist.
 */
public class MonthRecordFlags {
    @SerializedName("recordFlags")
    private String recordFlags;

    public String getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(String recordFlags) {
        this.recordFlags = recordFlags;
    }
}
