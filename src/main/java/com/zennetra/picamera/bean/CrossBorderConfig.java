package com.zennetra.picamera.bean;

public class CrossBorderConfig {
    private int enable;
    private int sensitivityLevel;
    private String mbDesc;
    private int alarmType;
    private String timeStrategy;
    private int switchValue;
    private int duration;
    private int sensitivityValue;

    public void setEnable(int enable) { this.enable = enable; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public int getEnable() { return enable; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public void setMbDesc(String mbDesc) { this.mbDesc = mbDesc; }
    public String getMbDesc() { return mbDesc; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public void setSwitch(int switchValue) { this.switchValue = switchValue; }
    public int getSwitch() { return switchValue; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
    public int getFlashStatus() { return switchValue; }
    public int getSoundEnable() { return enable; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
}
