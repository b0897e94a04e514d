package com.zennetra.picamera.bean;

import java.util.List;

public class ShareNoticeList {
    private List<PageItem> records;

    public List<PageItem> getRecords() { return records; }
}
