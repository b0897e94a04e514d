/*
 * Reads a motion detection configuration reply as BaseResponse plus eleven settings taken from the
 * same JSON object by SerializedName key. Compared with the car and human replies it has no
 * screenenable, drag, tracking or distance field.
 */
package com.zennetra.picamera.bean.response.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.BaseResponse;

public class MotionDetectResponse extends BaseResponse {

    /**
     * Primitive ints read 0 when the key is absent, and a non-numeric value makes the Gson parse
     * fail rather than leave a default.
     */
    @SerializedName("enable")
    private int enable;

    @SerializedName("level")
    private int level;

    @SerializedName("indoor")
    private int indoor;

    /**
     * The mbdesc and timestrategy values stay null when absent and are kept as sent.
     */
    @SerializedName("mbdesc")
    private String mbdesc;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("timestrategy")
    private String timeStrategy;

    @SerializedName("blink")
    private int blink;

    @SerializedName("duration")
    private int duration;

    @SerializedName("alarm_enable")
    private int alarmEnable;

    @SerializedName("alarm_type")
    private int alarmType;

    @SerializedName("white_light")
    private int whiteLight;

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getBlink() {
        return blink;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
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

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    /**
     * Setters change one field each. Nothing ties enable to the other values, so a caller can set
     * any combination.
     */
    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    @Override
    public String toString() {
        // Unlike the car and human replies, this text ends with a plain closing brace and does not
        // append super.toString(), so code and msg are missing from it.
        return "MotionDetectResp{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", mbdesc='" + mbdesc + '\'' +
                ", blink=" + blink +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
