package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;

/**
 * One cloud recording: its file, kind and time span (seconds since the epoch).
 */
public class CloudRecordInfo {
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("recordType")
    private int recordType;
    @SerializedName("beginTime")
    private int beginTime;
    @SerializedName("endTime")
    private int endTime;
    @SerializedName("fileSize")
    private long fileSize;

    /** A time of the cloud (s) as the time rulers take it (ms). */
    public static long formatTime(int seconds) {
        return seconds * 1000L;
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getRecordType() { return recordType; }
    public void setRecordType(int recordType) { this.recordType = recordType; }
    public int getBeginTime() { return beginTime; }
    public void setBeginTime(int beginTime) { this.beginTime = beginTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
}
