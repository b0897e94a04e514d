package com.zennetra.picamera.bean.response.detect;

public class VgRectDetectConfig {
    private int whiteLightEnable;
    private int whiteLightDuration;
    private String timeStrategy;
    private int enterEnable;
    private int leaveEnable;
    private int enable;
    private int indoor;
    private int level;
    private int blink;
    private int dir;
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int x3;
    private int y3;
    private int enterSoundIndex;
    private int leaveSoundIndex;
    private int alarmEnable;
    private int detectEnable;

    public void setWhiteLightEnable(int whiteLightEnable) { this.whiteLightEnable = whiteLightEnable; }
    public int getWhiteLightEnable() { return whiteLightEnable; }
    public void setWhiteLightDuration(int whiteLightDuration) { this.whiteLightDuration = whiteLightDuration; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public String getTimeStrategy() { return timeStrategy; }
    public int getEnterEnable() { return enterEnable; }
    public int getLeaveEnable() { return leaveEnable; }
    public int getWhiteLightDuration() { return whiteLightDuration; }
    public int getEnable() { return enable; }
    public int getIndoor() { return indoor; }
    public int getLevel() { return level; }
    public int getBlink() { return blink; }
    public int getDir() { return dir; }
    public int getX0() { return x0; }
    public int getY0() { return y0; }
    public int getX1() { return x1; }
    public int getY1() { return y1; }
    public int getX2() { return x2; }
    public int getY2() { return y2; }
    public int getX3() { return x3; }
    public int getY3() { return y3; }
    public int getEnterSoundIndex() { return enterSoundIndex; }
    public int getLeaveSoundIndex() { return leaveSoundIndex; }
    public int getAlarmEnable() { return alarmEnable; }
    public int getDetectEnable() { return detectEnable; }
}
