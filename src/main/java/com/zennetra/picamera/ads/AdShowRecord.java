/*
 * Per-position show record that AdsRandomStrategy.shouldSkipAds finds by type, using lastShow for
 * the interval and same-day checks and times for the daily cap.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

/**
 * 记录广告位的展示次数和时间
 */
public class AdShowRecord {
    @SerializedName("lastShow")
    private long lastShow;
    @SerializedName("type")
    private String type;
    @SerializedName("times")
    private int times;
    /**
     * Unlike times, never reset by shouldSkipAds, so it keeps counting across days.
     */
    @SerializedName("totalTimes")
    private int totalTimes;

    public AdShowRecord() {
    }

    public AdShowRecord(int times) {
        this.times = times;
    }

    public long getLastShow() {
        return lastShow;
    }

    /**
     * Reads the same field as getLastShow; setLastShowTime and setLastShow likewise write one
     * value.
     */
    public long getLastShowTime() {
        return lastShow;
    }

    public int getTimes() {
        return times;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public String getType() {
        return type;
    }

    /**
     * Changes only times; lastShow and totalTimes must be updated separately for the interval
     * check to see a new show.
     */
    public void incrementTimes() {
        times++;
    }

    public void incrementTotalTimes() {
        totalTimes++;
    }

    public void setLastShow(long lastShow) {
        this.lastShow = lastShow;
    }

    public void setLastShowTime(long time) {
        this.lastShow = time;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public void setType(String type) {
        this.type = type;
    }
}
