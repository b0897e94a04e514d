package com.zennetra.picamera.skyhttp.model;

/**
 * One unattended call: the alarm that caused it, when it was made (createTime as
 * "yyyy-MM-dd HH:mm:ss", gmtCreateTime in ms), the official number that called, the number
 * called, the call state and duration (s) and the call type (1 phone call, else video). appTime
 * and appUTCTime are the day and time the list groups it under, set on the phone.
 */
public class CallRecord {
    private String alarmName;
    private String createTime;
    private long gmtCreateTime;
    private String officialTelephone;
    private String phone;
    private int callState;
    private int duration;
    private int callType;
    private transient String appTime;
    private transient long appUTCTime;

    public String getAlarmName() { return alarmName; }
    public void setAlarmName(String alarmName) { this.alarmName = alarmName; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public long getGmtCreateTime() { return gmtCreateTime; }
    public void setGmtCreateTime(long gmtCreateTime) { this.gmtCreateTime = gmtCreateTime; }
    public String getOfficialTelephone() { return officialTelephone; }
    public void setOfficialTelephone(String officialTelephone) { this.officialTelephone = officialTelephone; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getCallState() { return callState; }
    public void setCallState(int callState) { this.callState = callState; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getCallType() { return callType; }
    public void setCallType(int callType) { this.callType = callType; }
    public String getAppTime() { return appTime; }
    public void setAppTime(String appTime) { this.appTime = appTime; }
    public long getAppUTCTime() { return appUTCTime; }
    public void setAppUTCTime(long appUTCTime) { this.appUTCTime = appUTCTime; }
}
