/*
 * Gson model of one position's frequency rule, which AdsRandomStrategy.shouldSkipAds matches by
 * deliveryType against AdPosition.getName.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

public class AdFrequencyRule {

    /**
     * deliveryType : 广告位名称 如启动屏 播放开始前等，相应合法的名称在AdPosition中有
     * isOpen : 该广告位是否打开，
     * dayFrequency : 每天广告展示的次数，
     * minLaunchInterval:最小展示间隔， 时间差，单位：分钟",
     */
    @SerializedName("deliveryType")
    private String deliveryType;
    @SerializedName("isOpen")
    private boolean open;
    /**
     * Daily cap compared with AdShowRecord.getTimes: with a value of 3, a fourth show that day is
     * skipped, and 0 blocks the position once it has a show record.
     */
    @SerializedName("dayFrequency")
    private int dayFrequency;
    /**
     * Given in minutes and converted as value * 60L * 1000L, so 5 means 300000 ms must pass after
     * the last show.
     */
    @SerializedName("minLaunchInterval")
    private int minLaunchInterval;

    public int getDayFrequency() {
        return dayFrequency;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public boolean isOpen() {
        return open;
    }

    public int getMinLaunchInterval() {
        return minLaunchInterval;
    }

    public void setDayFrequency(int dayFrequency) {
        this.dayFrequency = dayFrequency;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setMinLaunchInterval(int minLaunchInterval) {
        this.minLaunchInterval = minLaunchInterval;
    }
}
