/*
 * Holds a motion detection setup under JCPSerializedName keys, filled by setters or copied from a
 * VgRectDetectConfig. The copy brings over the switch, indoor, schedule, level, blink and
 * direction values plus four x and y point pairs one for one, then derives the threshold from the
 * level. Unlike AlarmConfig, indoor is kept as the source gives it rather than converted.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;

public class MotionConfig {
    @JCPSerializedName("enable")
    private int enable;
    /**
     * Written under the key indoor, whereas AlarmConfig writes an outdoor key built from a
     * converted indoor value.
     */
    @JCPSerializedName("indoor")
    private int indoor;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("blink")
    private int blink;
    @JCPSerializedName("dir")
    private int direction;
    /**
     * The eight coordinate fields form four points, 0 to 3, each taken unchanged from the matching
     * x and y getters of the source; no order or range is checked.
     */
    @JCPSerializedName("x0")
    private int regionX0;
    @JCPSerializedName("y0")
    private int regionY0;
    @JCPSerializedName("x1")
    private int regionX1;
    @JCPSerializedName("y1")
    private int regionY1;
    @JCPSerializedName("x2")
    private int regionX2;
    @JCPSerializedName("y2")
    private int regionY2;
    @JCPSerializedName("x3")
    private int regionX3;
    @JCPSerializedName("y3")
    private int regionY3;
    @JCPSerializedName("thresh")
    private int threshold;

    /**
     * Leaves every int at 0 and timeStrategy null.
     */
    public MotionConfig() {
    }

    /**
     * A null source gives the same result as the no-argument constructor; level is set before the
     * switch because the switch reads it.
     */
    public MotionConfig(VgRectDetectConfig config) {
        if (config != null) {
            this.enable = config.getEnable();
            this.indoor = config.getIndoor();
            this.timeStrategy = config.getTimeStrategy();
            this.level = config.getLevel();
            this.blink = config.getBlink();
            this.direction = config.getDir();
            this.regionX0 = config.getX0();
            this.regionY0 = config.getY0();
            this.regionX1 = config.getX1();
            this.regionY1 = config.getY1();
            this.regionX2 = config.getX2();
            this.regionY2 = config.getY2();
            this.regionX3 = config.getX3();
            this.regionY3 = config.getY3();
            // Sensitivity level maps to a detection threshold
            switch (this.level) {
                case 1:
                    this.threshold = 1;
                    break;
                case 2:
                    this.threshold = 50;
                    break;
                case 3:
                    this.threshold = 100;
                    break;
                default:
                    this.threshold = 0;
                    break;
            }
        }
    }

    public int getBlink() {
        return this.blink;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getEnable() {
        return this.enable;
    }

    public int getIndoor() {
        return this.indoor;
    }

    public int getLevel() {
        return this.level;
    }

    public int getRegionX0() {
        return this.regionX0;
    }

    public int getRegionX1() {
        return this.regionX1;
    }

    public int getRegionX2() {
        return this.regionX2;
    }

    public int getRegionX3() {
        return this.regionX3;
    }

    public int getRegionY0() {
        return this.regionY0;
    }

    public int getRegionY1() {
        return this.regionY1;
    }

    public int getRegionY2() {
        return this.regionY2;
    }

    public int getRegionY3() {
        return this.regionY3;
    }

    /**
     * Derived from level only inside the copying constructor; setLevel and setThreshold each
     * change one field, so the two can drift apart.
     */
    public int getThreshold() {
        return this.threshold;
    }

    public String getTimeStrategy() {
        return this.timeStrategy;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    /**
     * Changing level here does not recompute threshold; call setThreshold too when the pair should
     * match the constructor's mapping.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setRegionX0(int regionX0) {
        this.regionX0 = regionX0;
    }

    public void setRegionX1(int regionX1) {
        this.regionX1 = regionX1;
    }

    public void setRegionX2(int regionX2) {
        this.regionX2 = regionX2;
    }

    public void setRegionX3(int regionX3) {
        this.regionX3 = regionX3;
    }

    public void setRegionY0(int regionY0) {
        this.regionY0 = regionY0;
    }

    public void setRegionY1(int regionY1) {
        this.regionY1 = regionY1;
    }

    public void setRegionY2(int regionY2) {
        this.regionY2 = regionY2;
    }

    public void setRegionY3(int regionY3) {
        this.regionY3 = regionY3;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
