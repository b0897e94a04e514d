/*
 * Reads a human detection configuration reply. BaseResponse supplies code, msg and the other
 * shared fields, and this class adds fifteen detection settings from the same JSON object through
 * their SerializedName keys. Thirteen are primitive ints and two, mbdesc and timestrategy, are
 * Strings; getters and setters give plain access with no checks between fields.
 */
package com.zennetra.picamera.bean.response.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.BaseResponse;

public class HumanDetectResponse extends BaseResponse {

    /**
     * A missing key leaves an int field at 0, the same value as an explicit 0, so a caller cannot
     * tell an omitted enable from one sent as 0 by this field alone.
     */
    @SerializedName("enable")
    private int enable;

    @SerializedName("level")
    private int level;

    @SerializedName("indoor")
    private int indoor;

    /**
     * Stays null when absent and is held verbatim; its format is not parsed here.
     */
    @SerializedName("mbdesc")
    private String mbdesc;

    @SerializedName("screenenable")
    private int screenEnable;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("timestrategy")
    private String timeStrategy;

    @SerializedName("blink")
    private int blink;

    /**
     * The JSON key is humandistance, not distance as in the car reply, so code that copies
     * settings between the two classes must keep these keys distinct.
     */
    @SerializedName("humandistance")
    private int humanDistance;

    @SerializedName("drag")
    private int drag;

    @SerializedName("duration")
    private int duration;

    @SerializedName("alarm_enable")
    private int alarmEnable;

    @SerializedName("alarm_type")
    private int alarmType;

    @SerializedName("white_light")
    private int whiteLight;

    @SerializedName("tracking")
    private int tracking;

    /**
     * Setters assign one field each with no range checks, so any value set here reaches toString
     * and callers unchanged.
     */
    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setTracking(int tracking) {
        this.tracking = tracking;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getBlink() {
        return blink;
    }

    public int getDrag() {
        return drag;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLevel() {
        return level;
    }

    public String getMbdesc() {
        return mbdesc;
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

    public int getTracking() {
        return tracking;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBlink(int blink) {
        this.blink = blink;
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

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields and then the BaseResponse text, so one log line shows the
        // settings and the reply code together.
        return "HumanDetectResp{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbdesc + '\'' +
                ", blink=" + blink +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                ", tracking=" + tracking +
                "} " + super.toString();
    }
}
