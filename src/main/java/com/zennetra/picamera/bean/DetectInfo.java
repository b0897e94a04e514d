package com.zennetra.picamera.bean;

public class DetectInfo {
    private int enable;
    private int sensitivityLevel;
    private int direction;
    private int enterEnable;
    private int leaveEnable;
    private int blink;
    private int indoor;
    private int enterAlarmType;
    private int leaveAlarmType;
    private String timeStrategy;
    private int switchValue;
    private int duration;
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int x3;
    private int y3;
    private int scenario;
    private int sensitivityValue;

    public void setEnable(int enable) { this.enable = enable; }
    public int getEnable() { return enable; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public int getDirection() { return direction; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public void setEnterEnable(int enterEnable) { this.enterEnable = enterEnable; }
    public int getEnterEnable() { return enterEnable; }
    public int getLeaveEnable() { return leaveEnable; }
    public void setLeaveEnable(int leaveEnable) { this.leaveEnable = leaveEnable; }
    public void setBlink(int blink) { this.blink = blink; }
    public int getIndoor() { return indoor; }
    public void setDirection(int direction) { this.direction = direction; }
    public int getBlink() { return blink; }
    public void setIndoor(int indoor) { this.indoor = indoor; }
    public void setEnterAlarmType(int enterAlarmType) { this.enterAlarmType = enterAlarmType; }
    public void setLeaveAlarmType(int leaveAlarmType) { this.leaveAlarmType = leaveAlarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public void setSwitch(int switchValue) { this.switchValue = switchValue; }
    public int getSwitch() { return switchValue; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
    public int getX0() { return x0; }
    public int getY0() { return y0; }
    public int getX1() { return x1; }
    public int getY1() { return y1; }
    public int getX2() { return x2; }
    public int getY2() { return y2; }
    public int getX3() { return x3; }
    public int getY3() { return y3; }
    public int getScenario() { return scenario; }
    public void setX0(int x0) { this.x0 = x0; }
    public void setY0(int y0) { this.y0 = y0; }
    public void setX1(int x1) { this.x1 = x1; }
    public void setY1(int y1) { this.y1 = y1; }
    public void setX2(int x2) { this.x2 = x2; }
    public void setY2(int y2) { this.y2 = y2; }
    public void setX3(int x3) { this.x3 = x3; }
    public void setY3(int y3) { this.y3 = y3; }
    public int getFlashStatus() { return switchValue; }
    public int getSoundEnterEnable() { return enterEnable; }
    public int getSoundLeaveEnable() { return leaveEnable; }
    public int getEnterAlarmType() { return enterAlarmType; }
    public int getLeaveAlarmType() { return leaveAlarmType; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
}
