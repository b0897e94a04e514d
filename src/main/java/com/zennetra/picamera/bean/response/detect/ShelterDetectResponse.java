/*
 * Reads a shelter detection configuration reply as BaseResponse plus nine settings from the same
 * JSON object. Seven of the settings are primitive ints, and two, mbdesc and timestrategy, are
 * Strings.
 */
package com.zennetra.picamera.bean.response.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.BaseResponse;

public class ShelterDetectResponse extends BaseResponse {

    /**
     * A missing key leaves an int at 0, which cannot be told apart from a sent 0. This reply has
     * neither indoor nor blink, both of which the motion reply carries.
     */
    @SerializedName("enable")
    private int enable;

    @SerializedName("level")
    private int level;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("timestrategy")
    private String timeStrategy;

    /**
     * Null when absent, and kept verbatim with no parsing.
     */
    @SerializedName("mbdesc")
    private String mbdesc;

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

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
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
     * Each setter replaces one value with no range check.
     */
    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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
        // Like the motion reply, this text omits super.toString(), so a log of it shows none of
        // the shared fields such as code and msg.
        return "ShelterDetectResp{" +
                "enable=" + enable +
                ", thresh=" + thresh +
                ", level=" + level +
                ", mbdesc='" + mbdesc + '\'' +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
