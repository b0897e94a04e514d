package com.zennetra.picamera.bean.aliprotocol;

public class RebootPlanInfo {
    private int enable;
    private int time;
    private int weekFlags;
    private String week;

    public void setEnable(int enable) { this.enable = enable; }
    public int getEnable() { return enable; }
    public int getTime() { return time; }
    public int getWeekFlags() { return weekFlags; }
    public void setWeek(String week) { this.week = week; }
}
