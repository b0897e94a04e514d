package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * An unattended (phone call reminder) device: its package and settings; paid service, answered unpaid by default.
 */
public class CallPackageInfo {
    @SerializedName("available")
    private boolean available;

    @SerializedName("expireTime")
    private String expireTime;

    @SerializedName("surplusCallCount")
    private int surplusCallCount;

    @SerializedName("answerPhone")
    private String answerPhone;

    @SerializedName("sparePhone")
    private String sparePhone;

    @SerializedName("callInterval")
    private int callInterval;

    @SerializedName("offLineRemindSwitch")
    private int offLineRemindSwitch;

    @SerializedName("reminderStatus")
    private boolean reminderStatus;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getSurplusCallCount() {
        return surplusCallCount;
    }

    public void setSurplusCallCount(int surplusCallCount) {
        this.surplusCallCount = surplusCallCount;
    }

    public String getAnswerPhone() {
        return answerPhone;
    }

    public void setAnswerPhone(String answerPhone) {
        this.answerPhone = answerPhone;
    }

    public String getSparePhone() {
        return sparePhone;
    }

    public void setSparePhone(String sparePhone) {
        this.sparePhone = sparePhone;
    }

    public int getCallInterval() {
        return callInterval;
    }

    public void setCallInterval(int callInterval) {
        this.callInterval = callInterval;
    }

    public int getOffLineRemindSwitch() {
        return offLineRemindSwitch;
    }

    public void setOffLineRemindSwitch(int offLineRemindSwitch) {
        this.offLineRemindSwitch = offLineRemindSwitch;
    }

    public boolean isReminderStatus() {
        return reminderStatus;
    }

    public void setReminderStatus(boolean reminderStatus) {
        this.reminderStatus = reminderStatus;
    }
}
