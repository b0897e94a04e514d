/*
 * Gson-mapped page of AliDeviceInfo entries, laid out like PagedEventList with total, pageNo,
 * pageSize and a data list.
 */
package com.zennetra.picamera.pagedlist;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.device.AliDeviceInfo;

import java.util.List;

public class PagedMediaList {
    /**
     * Parsed as given; no method checks it against pageNo, pageSize or the item count.
     */
    @SerializedName("total")
    private int total;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    /**
     * Read from the data key; null when absent, and returned as the same list object rather than a
     * copy.
     */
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

    public void setItems(List<AliDeviceInfo> items) {
        this.items = items;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
