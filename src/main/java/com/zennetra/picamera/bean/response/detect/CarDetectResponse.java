/*
 * Reads a car detection configuration reply, with the shared fields coming from BaseResponse and
 * the detection settings sitting beside them in the same JSON object. Gson fills the fields by
 * their SerializedName keys, and the setters let a caller change the same object field by field.
 * Numeric settings are primitive ints and text settings are Strings, which decides what a missing
 * key looks like.
 */
package com.zennetra.picamera.bean.response.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.BaseResponse;

public class CarDetectResponse extends BaseResponse {

    /**
     * As a primitive int, a missing key leaves 0, so a reply that omits blink cannot be told apart
     * from one that sends 0; the same holds for every int field here. Gson accepts a number or a
     * numeric string for an int and fails the whole parse on any other text.
     */
    @SerializedName("blink")
    private int blink;

    /**
     * Car replies use the key distance, while HumanDetectResponse reads humandistance instead.
     */
    @SerializedName("distance")
    private int distance;

    @SerializedName("drag")
    private int drag;

    @SerializedName("duration")
    private int duration;

    @SerializedName("enable")
    private int enable;

    @SerializedName("level")
    private int level;

    @SerializedName("indoor")
    private int indoor;

    /**
     * The String fields mbdesc, object, timestrategy and trigger stay null when absent, and their
     * content is passed through unparsed.
     */
    @SerializedName("mbdesc")
    private String mbdesc;

    @SerializedName("object")
    private String object;

    @SerializedName("screenenable")
    private int screenEnable;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("timestrategy")
    private String timeStrategy;

    @SerializedName("trigger")
    private String trigger;

    @SerializedName("alarm_enable")
    private int alarmEnable;

    @SerializedName("alarm_type")
    private int alarmType;

    @SerializedName("white_light")
    private int whiteLight;

    /**
     * The idenable, object, trigger and distance keys appear in no other detection reply class
     * here; tracking is shared with HumanDetectResponse.
     */
    @SerializedName("idenable")
    private int idEnable;

    @SerializedName("tracking")
    private int tracking;

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public void setObject(String object) {
        this.object = object;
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

    public void setTracking(int tracking) {
        this.tracking = tracking;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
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

    public int getDistance() {
        return distance;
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

    public int getIdEnable() {
        return idEnable;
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

    public String getObject() {
        return object;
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

    public String getTrigger() {
        return trigger;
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

    @Override
    public String toString() {
        // Lists all eighteen detection fields, quoting object, mbdesc and timestrategy but not
        // trigger. It then appends the BaseResponse text, so code and msg appear after the closing
        // brace.
        return "CarDetectResp{" +
                "object='" + object + '\'' +
                ", enable=" + enable +
                ", trigger=" + trigger +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenenable=" + screenEnable +
                ", distance=" + distance +
                ", drag=" + drag +
                ", mbdesc='" + mbdesc + '\'' +
                ", blink=" + blink +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timestrategy='" + timeStrategy + '\'' +
                ", idenable=" + idEnable +
                ", tracking=" + tracking +
                "} " + super.toString();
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

    public void setIdEnable(int idEnable) {
        this.idEnable = idEnable;
    }
}
