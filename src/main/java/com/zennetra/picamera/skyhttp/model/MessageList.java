package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One page of unattended call records.
 */
public class MessageList {
    @SerializedName("records")
    private List<CallRecord> records;

    @SerializedName("total")
    private int total;

    public List<CallRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CallRecord> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
