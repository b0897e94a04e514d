package com.zennetra.picamera.request.record;

/**
 * Asks the cloud for one page of a device's cloud recordings between two times (s).
 * Sent by RequestBuilder2 to PATH; answered with CloudRecordPage.
 */
public class RecordPageRequest {
    public static final String PATH = "/vision/customer/record/query";
    public static final String API_VERSION = "2.1.0";

    private String iotId;
    private int beginTime;
    private int endTime;
    private int recordType;
    private int pageStart;
    private int pageSize;
    private boolean needDownloadUrl;

    public String getIotId() { return iotId; }
    public void setDeviceId(String iotId) { this.iotId = iotId; }
    public int getBeginTime() { return beginTime; }
    public void setBeginSec(int beginTime) { this.beginTime = beginTime; }
    public int getEndTime() { return endTime; }
    public void setEndSec(int endTime) { this.endTime = endTime; }
    public int getRecordType() { return recordType; }
    public void setRecordType(int recordType) { this.recordType = recordType; }
    public int getPageStart() { return pageStart; }
    public void setPageStart(int pageStart) { this.pageStart = pageStart; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public boolean isIncludeAll() { return needDownloadUrl; }
    public void setIncludeAll(boolean includeAll) { this.needDownloadUrl = includeAll; }
}
