/*
 * Holds the same human-detection keys as HumanDetectConfig, except that the distance value uses
 * the key distance instead of humandistance. There is no constructor logic: every field is set
 * only through setters or deserialization, and nothing is derived or range-checked.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class HumanDetectSettings {
    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("level")
    private int level;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("mbdesc")
    private String mbDesc;

    /**
     * This is the only field flagged isMustExists = false. All the other keys in this class rely
     * on the annotation's default for that flag.
     */
    @JCPSerializedName(isMustExists = false, value = "distance")
    private int distance;

    @JCPSerializedName("outdoor")
    private int outdoor;

    @JCPSerializedName("screenenable")
    private int screenEnable;

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    public int getDistance() {
        return distance;
    }

    public int getEnable() {
        return enable;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public int getOutdoor() {
        return outdoor;
    }

    public int getScreenEnable() {
        return screenEnable;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
