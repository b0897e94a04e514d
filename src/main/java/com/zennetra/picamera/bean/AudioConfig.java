package com.zennetra.picamera.bean;

/**
 * The camera's AudioEventDetect (noise) configuration: on/off, sensitivity (level and value),
 * alarm sound type, schedule (timeStrategy), alarm light switch and duration, flash and sound
 * states.
 */
public class AudioConfig {
    private int enable;
    private int sensitivityLevel;
    private int sensitivityValue;
    private int alarmType;
    private String timeStrategy;
    private int switchValue;
    private int duration;

    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public int getSensitivityValue() { return sensitivityValue; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public int getSwitch() { return switchValue; }
    public void setSwitch(int switchValue) { this.switchValue = switchValue; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getFlashStatus() { return switchValue; }
    public int getSoundEnable() { return enable; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
}
