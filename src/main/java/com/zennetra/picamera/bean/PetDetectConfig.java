package com.zennetra.picamera.bean;

public class PetDetectConfig {
    private int sensitivityLevel;
    private int enable;
    private String mbDesc;
    private String area;
    private int scenarioMode;
    private int detectType;
    private int alarmType;
    private String timeStrategy;
    private int detectMark;
    private int switchValue;
    private int duration;
    private int sensitivityValue;

    public int getSensitivityLevel() { return sensitivityLevel; }
    public void setEnable(int enable) { this.enable = enable; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public int getEnable() { return enable; }
    public void setMbDesc(String mbDesc) { this.mbDesc = mbDesc; }
    public void setArea(String area) { this.area = area; }
    public int getScenarioMode() { return scenarioMode; }
    public void setScenarioMode(int scenarioMode) { this.scenarioMode = scenarioMode; }
    public int getDetectType() { return detectType; }
    public void setDetectType(int detectType) { this.detectType = detectType; }
    public String getMbDesc() { return mbDesc; }
    public String getArea() { return area; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public int getDetectMark() { return detectMark; }
    public void setDetectMark(int detectMark) { this.detectMark = detectMark; }
    public void setSwitch(int switchValue) { this.switchValue = switchValue; }
    public int getSwitch() { return switchValue; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
    public int getFlashStatus() { return switchValue; }
    public int getSoundEnable() { return enable; }
    public int getPetType() { return detectType; }
    public int getMarkEnable() { return detectMark; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
}
