package com.zennetra.picamera.bean.response.detect;

import android.graphics.Point;

import java.util.List;

public class VgLineDetectConfig {
    private int whiteLightEnable;
    private int whiteLightDuration;
    private int scenarioMode;
    private int direction;
    private String timeStrategy;
    private int blink;
    private int enable;
    private int indoor;
    private int level;
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int dx0;
    private int dy0;
    private int dx1;
    private int dy1;
    private int aToBEnabled;
    private int aToBSoundIndex;
    private int bToAEnabled;
    private int bToASoundIndex;
    private int enterEnable;
    private int leaveEnable;
    private int alarmEnable;
    private int detectEnable;
    private List<Point> points;

    public void setWhiteLightEnable(int whiteLightEnable) { this.whiteLightEnable = whiteLightEnable; }
    public int getWhiteLightEnable() { return whiteLightEnable; }
    public void setWhiteLightDuration(int whiteLightDuration) { this.whiteLightDuration = whiteLightDuration; }
    public void setScenarioMode(int scenarioMode) { this.scenarioMode = scenarioMode; }
    public void setDirection(int direction) { this.direction = direction; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public String getTimeStrategy() { return timeStrategy; }
    public int getBlink() { return blink; }
    public void setBlink(int blink) { this.blink = blink; }
    public int getWhiteLightDuration() { return whiteLightDuration; }
    public int getEnable() { return enable; }
    public int getIndoor() { return indoor; }
    public int getLevel() { return level; }
    public int getX0() { return x0; }
    public int getY0() { return y0; }
    public int getX1() { return x1; }
    public int getY1() { return y1; }
    public int getDx0() { return dx0; }
    public int getDy0() { return dy0; }
    public int getDx1() { return dx1; }
    public int getDy1() { return dy1; }
    public int getAToBEnabled() { return aToBEnabled; }
    public int getAToBSoundIndex() { return aToBSoundIndex; }
    public int getBToAEnabled() { return bToAEnabled; }
    public int getBToASoundIndex() { return bToASoundIndex; }
    public int getEnterEnable() { return enterEnable; }
    public int getLeaveEnable() { return leaveEnable; }
    public int getAlarmEnable() { return alarmEnable; }
    public int getDetectEnable() { return detectEnable; }
    public List<Point> getPoints() { return points; }
    public void setPoints(List<Point> points) { this.points = points; }
    public int getScenarioMode() { return scenarioMode; }
    public int getDirection() { return direction; }
}
