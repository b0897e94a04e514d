/*
 * Collects one alarm detection setup into fields tagged with JCPSerializedName keys, filled either
 * by setters or by copying from a CarDetectResponse. The copying constructor takes most values as
 * they are, derives outdoor through ProtocolUtils, and turns the sensitivity level into a
 * threshold. After construction nothing keeps level and threshold in step.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.utils.ProtocolUtils;

public class AlarmConfig {
    @JCPSerializedName("enable")
    private int enable;
    /**
     * Along with trigger, outdoor and distance, this field sets isMustExists to false; every other
     * field uses the annotation with only its key.
     */
    @JCPSerializedName(isMustExists = false, value = "object")
    private String detectedObject;
    @JCPSerializedName(isMustExists = false, value = "trigger")
    private String trigger;
    @JCPSerializedName("mbdesc")
    private String description;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName(isMustExists = false, value = "outdoor")
    private int outdoor;
    @JCPSerializedName(isMustExists = false, value = "distance")
    private int distance;
    @JCPSerializedName("screenenable")
    private int screenEnabled;
    @JCPSerializedName("blink")
    private int blink;
    @JCPSerializedName("drag")
    private int drag;
    @JCPSerializedName("alarm_enable")
    private int alarmEnabled;
    @JCPSerializedName("alarm_type")
    private int alarmType;
    @JCPSerializedName("white_light")
    private int whiteLight;
    @JCPSerializedName("duration")
    private int duration;
    @JCPSerializedName("thresh")
    private int threshold;

    /**
     * Leaves every int at 0 and every string null until setters run.
     */
    public AlarmConfig() {
    }

    /**
     * A null source leaves the object as the no-argument constructor would; the copy order is
     * free, except that level must be assigned before the switch reads it.
     */
    public AlarmConfig(CarDetectResponse config) {
        if (config != null) {
            this.enable = config.getEnable();
            this.detectedObject = config.getObject();
            this.trigger = config.getTrigger();
            this.description = config.getMbdesc();
            this.timeStrategy = config.getTimeStrategy();
            this.level = config.getLevel();
            // Filled from the source's indoor value passed through ProtocolUtils.toggleFlipModeAlt
            // rather than copied, so outdoor and the source's indoor need not hold the same
            // number.
            this.outdoor = ProtocolUtils.toggleFlipModeAlt(config.getIndoor());
            this.distance = config.getDistance();
            this.screenEnabled = config.getScreenEnable();
            this.blink = config.getBlink();
            this.drag = config.getDrag();
            this.alarmEnabled = config.getAlarmEnable();
            this.alarmType = config.getAlarmType();
            this.whiteLight = config.getWhiteLight();
            this.duration = config.getDuration();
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

    public int getAlarmEnabled() {
        return this.alarmEnabled;
    }

    public int getAlarmType() {
        return this.alarmType;
    }

    public int getBlink() {
        return this.blink;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getDrag() {
        return this.drag;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getEnable() {
        return this.enable;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDetectedObject() {
        return this.detectedObject;
    }

    public int getLevel() {
        return this.level;
    }

    public int getOutdoor() {
        return this.outdoor;
    }

    public int getScreenEnabled() {
        return this.screenEnabled;
    }

    /**
     * Only the copying constructor derives this from level; an object built empty keeps 0 until
     * setThreshold is called.
     */
    public int getThreshold() {
        return this.threshold;
    }

    public String getTimeStrategy() {
        return this.timeStrategy;
    }

    public String getTrigger() {
        return this.trigger;
    }

    public int getWhiteLight() {
        return this.whiteLight;
    }

    public void setAlarmEnabled(int alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDrag(int drag) {
        this.drag = drag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Sets level only; threshold keeps its old value, so a caller that wants the two to match
     * calls setThreshold as well.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Stores the value as given, without the ProtocolUtils conversion the constructor applies.
     */
    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public void setScreenEnabled(int screenEnabled) {
        this.screenEnabled = screenEnabled;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetectedObject(String detectedObject) {
        this.detectedObject = detectedObject;
    }
}
