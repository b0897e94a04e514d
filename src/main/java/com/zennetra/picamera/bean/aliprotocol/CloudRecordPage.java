package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of cloud records, and whether more follow.
 */
public class CloudRecordPage {
    @SerializedName(value = "recordList", alternate = {"records"})
    private List<CloudRecordInfo> records;
    @SerializedName("nextValid")
    private boolean nextValid;
    @SerializedName("nextBeginTime")
    private long nextBeginTime;

    public List<CloudRecordInfo> getRecords() { return records; }
    public List<CloudRecordInfo> getRecordList() { return records; }
    public void setRecords(List<CloudRecordInfo> records) { this.records = records; }
    public boolean hasMore() { return nextValid; }
    public boolean hasNextPage() { return nextValid; }
    public void setNextValid(boolean nextValid) { this.nextValid = nextValid; }
    public long getNextBeginTime() { return nextBeginTime; }
}
