package com.zennetra.picamera.bean.aliprotocol;

import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * The camera's scheduled reboot (property RebootPlan): on or off, the time of day in seconds, and
 * the days as comma-joined keys, Monday first ("mon,fri").
 */
@TargetJsonORM
public class RebootPlanInfo {
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private int enable;
    private int time;
    private String week;

    public void setEnable(int enable) { this.enable = enable; }
    public int getEnable() { return enable; }
    public boolean isEnabled() { return enable == 1; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public void setWeek(String week) { this.week = week; }

    /** One flag per day, Monday first; a day whose key is in the week text is set. */
    public boolean[] getWeekFlags() {
        boolean[] flags = new boolean[DAYS.length];
        if (week != null) {
            for (String day : week.split(",")) {
                for (int i = 0; i < DAYS.length; i++) {
                    if (DAYS[i].equals(day.trim())) {
                        flags[i] = true;
                    }
                }
            }
        }
        return flags;
    }
}
