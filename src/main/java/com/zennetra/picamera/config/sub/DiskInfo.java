/*
 * Holds the status and sizes of one disk under three JCP keys, plus an index and order that have
 * no annotation. TYPE_INFO and TYPE_FORMAT are string constants that this class does not read.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DiskInfo {
    public static final String TYPE_INFO = "diskinfo";
    public static final String TYPE_FORMAT = "diskformat";

    @JCPSerializedName(value = "disk_status")
    private int status;
    @JCPSerializedName(value = "disk_total_size")
    private int totalSize;
    @JCPSerializedName(value = "disk_free_size")
    private int freeSize;
    /**
     * index and order carry no JCPSerializedName, so they are filled only through setters;
     * DiskManager keys its maps by index.
     */
    private String index;
    private int order;

    public int getFreeSize() {
        return freeSize;
    }

    public String getIndex() {
        return index;
    }

    public int getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setFreeSize(int freeSize) {
        this.freeSize = freeSize;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * The output includes index, status and both sizes, but not order.
     */
    @Override
    public String toString() {
        return "DiskInfo{" +
                "index='" + index + '\'' +
                ", status=" + status +
                ", totalSize=" + totalSize +
                ", freeSize=" + freeSize +
                '}';
    }
}
