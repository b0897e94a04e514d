package com.zennetra.picamera.pagedlist;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.device.AliDeviceInfo;

import java.util.List;

/**
 * Same page shape as PagedData, but the "data" rows are read as AliDeviceInfo. If "data" is
 * missing, getItems() returns null.
 */
public class PagedMediaList {
    @SerializedName("total")
    private int total;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    @SerializedName("data")
    private List<AliDeviceInfo> items;

    public List<AliDeviceInfo> getItems() {
        return this.items;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getTotal() {
        return this.total;
    }

    public void setItems(List<AliDeviceInfo> items2) {
        this.items = items2;
    }

    public void setPageNo(int pageNo2) {
        this.pageNo = pageNo2;
    }

    public void setPageSize(int pageSize2) {
        this.pageSize = pageSize2;
    }

    public void setTotal(int total2) {
        this.total = total2;
    }
}
