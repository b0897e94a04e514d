package com.zennetra.picamera.rename;

/**
 * Asks which friends a device is shared with, a page at a time.
 * Sent by RequestBuilder2 to PATH; the reply's data is a FriendPrivilegeResult.
 */
public class PrivilegeQueryRequest {

    public static final String PATH = "/uc/listShareByDev";
    public static final String API_VERSION = "1.0.0";

    private String iotId;
    private int pageNo;
    private int pageSize;
    private int offset;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPage(int page) {
        this.pageNo = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
