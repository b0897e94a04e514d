/*
 * Gson-mapped page of PageItem entries, holding the paging counters total, pageNo and pageSize
 * plus the list found under the JSON key data.
 */
package com.zennetra.picamera.pagedresult;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.PageItem;

import java.util.List;

public class PagedData {
    /**
     * Plain int from the JSON, 0 when absent, and not checked against the item list.
     */
    @SerializedName("total")
    private int total;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    /**
     * Stays null if the data key is missing; callers get this same list back through getItems, not
     * a copy.
     */
    @SerializedName("data")
    private List<PageItem> items;

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public List<PageItem> getItems() {
        return this.items;
    }

    public int getTotal() {
        return this.total;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setItems(List<PageItem> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
