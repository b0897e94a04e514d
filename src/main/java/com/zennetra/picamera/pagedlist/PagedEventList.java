/*
 * Gson-mapped page of DeviceInfo2 entries with the paging fields total, pageNo and pageSize, where
 * the list arrives under the JSON key data.
 */
package com.zennetra.picamera.pagedlist;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.device.DeviceInfo2;

import java.util.List;

public class PagedEventList {
    @SerializedName("total")
    private int total;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    /**
     * Null when the payload has no data key; the getter returns this same list, not a copy, and
     * nothing checks its size against pageSize.
     */
    @SerializedName("data")
    private List<DeviceInfo2> items;

    public List<DeviceInfo2> getItems() {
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

    public void setItems(List<DeviceInfo2> items) {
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
