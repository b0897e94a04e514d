package com.zennetra.picamera.bean;

import android.graphics.Point;

import java.util.List;

public class AreaDetectConfig {
    private int enable;
    private int sensitivityLevel;
    private int blink;
    private int indoor;
    private int direction;
    private int enterSwitch;
    private int leaveSwitch;
    private int enterAlarmType;
    private int leaveAlarmType;
    private String timeStrategy;
    private int switchValue;
    private int duration;
    private int scenarioMode;
    private List<Point> pointList;
    private int point1Y;
    private int point3Y;
    private int point2Y;
    private int point4Y;
    private int point1X;
    private int point3X;
    private int point2X;
    private int point4X;
    private int sensitivityValue;

    public void setEnable(int enable) { this.enable = enable; }
    public int getEnable() { return enable; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public void setSensitivityLevel(int sensitivityLevel) { this.sensitivityLevel = sensitivityLevel; }
    public void setBlink(int blink) { this.blink = blink; }
    public int getIndoor() { return indoor; }
    public int getBlink() { return blink; }
    public void setIndoor(int indoor) { this.indoor = indoor; }
    public int getDirection() { return direction; }
    public void setEnterSwitch(int enterSwitch) { this.enterSwitch = enterSwitch; }
    public void setLeaveSwitch(int leaveSwitch) { this.leaveSwitch = leaveSwitch; }
    public int getEnterSwitch() { return enterSwitch; }
    public int getLeaveSwitch() { return leaveSwitch; }
    public int getEnterAlarmType() { return enterAlarmType; }
    public void setEnterAlarmType(int enterAlarmType) { this.enterAlarmType = enterAlarmType; }
    public int getLeaveAlarmType() { return leaveAlarmType; }
    public void setLeaveAlarmType(int leaveAlarmType) { this.leaveAlarmType = leaveAlarmType; }
    public String getTimeStrategy() { return timeStrategy; }
    public void setTimeStrategy(String timeStrategy) { this.timeStrategy = timeStrategy; }
    public void setSwitch(int switchValue) { this.switchValue = switchValue; }
    public int getSwitch() { return switchValue; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /** The detection switch, which is the config's enable flag. */
    public int getDetectSwitch() { return enable; }
    public int getScenarioMode() { return scenarioMode; }
    /** Sets the four points (line ends, then the two label points) from a list of at least four. */
    public void setPointList(List<Point> pointList) {
        this.pointList = pointList;
        point1X = pointList.get(0).x; point1Y = pointList.get(0).y;
        point2X = pointList.get(1).x; point2Y = pointList.get(1).y;
        point3X = pointList.get(2).x; point3Y = pointList.get(2).y;
        point4X = pointList.get(3).x; point4Y = pointList.get(3).y;
    }
    public void setPoint1X(int v) { point1X = v; }
    public void setPoint1Y(int v) { point1Y = v; }
    public void setPoint2X(int v) { point2X = v; }
    public void setPoint2Y(int v) { point2Y = v; }
    public void setPoint3X(int v) { point3X = v; }
    public void setPoint3Y(int v) { point3Y = v; }
    public void setPoint4X(int v) { point4X = v; }
    public void setPoint4Y(int v) { point4Y = v; }
    public int getPoint1Y() { return point1Y; }
    public int getPoint3Y() { return point3Y; }
    public int getPoint2Y() { return point2Y; }
    public int getPoint4Y() { return point4Y; }
    public int getPoint1X() { return point1X; }
    public int getPoint3X() { return point3X; }
    public int getPoint2X() { return point2X; }
    public int getPoint4X() { return point4X; }
    /** The four points as the fields hold them. */
    public List<Point> getPointList() {
        return new java.util.ArrayList<>(java.util.Arrays.asList(new Point(point1X, point1Y), new Point(point2X, point2Y),
                new Point(point3X, point3Y), new Point(point4X, point4Y)));
    }
    public void setDirection(int direction) { this.direction = direction; }
    public int getFlashStatus() { return switchValue; }
    public int getSoundEnterEnable() { return enterSwitch; }
    public int getSoundLeaveEnable() { return leaveSwitch; }
    public void setSensitivityValue(int sensitivityValue) { this.sensitivityValue = sensitivityValue; }
}
