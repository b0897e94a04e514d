package com.zennetra.picamera.bean;

/**
 * The sound event detection of a camera (its AudioEventDetect property): on or off, sensitivity,
 * the alarm sound and the plan's week days.
 */
public class AudioConfig {
    private int enable;
    private int sensitivityLevel;
    private int sensitivityValue;
    private int alarmType;
    private String timeStrategy;

    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public int getSensitivityValue() { return sensitivityValue; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
}
