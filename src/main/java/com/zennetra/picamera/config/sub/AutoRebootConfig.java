/*
 * Holds the auto-reboot settings as three ints (enable, day, hour) under JCP keys of the same
 * names, with plain accessors and a toString for logging.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AutoRebootConfig {
    @JCPSerializedName(value = "enable")
    private int enable;
    @JCPSerializedName(value = "day")
    private int day;
    @JCPSerializedName(value = "hour")
    private int hour;

    public int getDay() {
        return day;
    }

    public int getEnable() {
        return enable;
    }

    public int getHour() {
        return hour;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * The output starts with "JCPAutoRebootConfig", not the class name, so log searches must use
     * that prefix.
     */
    @Override
    public String toString() {
        return "JCPAutoRebootConfig{" +
                "enable=" + enable +
                ", day=" + day +
                ", hour=" + hour +
                '}';
    }
}
