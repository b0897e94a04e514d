package com.zennetra.picamera.params;

/**
 * Asks for a page of the account's share notices of one type ("BATCH": device shares).
 * Sent by RequestBuilder2 to /uc/getShareNoticeList.
 */
public class NoticeQuery {

    public static final String PATH = "/uc/getShareNoticeList";
    public static final String API_VERSION = "1.0.7";

    private int pageNo;

    private int pageSize;

    private String type;

    public void setPage(int page) {
        this.pageNo = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(String type) {
        this.type = type;
    }
}
