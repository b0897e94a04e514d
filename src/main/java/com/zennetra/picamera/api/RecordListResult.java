package com.zennetra.picamera.api;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.RecordListResponse;

import java.util.List;

/** A page of a device's SD-card record list ("RecordList"), times in seconds. */
public class RecordListResult {
    @SerializedName("RecordList")
    private List<RecordFile> records;

    public List<RecordFile> getRecords() {
        return records;
    }

    public void setRecords(List<RecordFile> records) {
        this.records = records;
    }

    public static class RecordFile extends RecordListResponse.RecordEntry {
    }
}
