/*
 * Holds a schedule as an enable flag, a time int and a comma-separated repeat string. The
 * ScheduleResponse constructor parses the enable and time strings into ints. getWeekdayFlags turns
 * the repeat string into seven day flags.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.ScheduleResponse;

public class ScheduleConfig {
    @JCPSerializedName(value = "enable")
    private int enable;
    @JCPSerializedName(value = "time")
    private int time;
    /**
     * repeat is the only key here that sets isMustExists to false.
     */
    @JCPSerializedName(value = "repeat",isMustExists = false)
    private String repeat;

    public ScheduleConfig() {

    }
    /**
     * Each parse has its own try block, so a bad enable value does not stop time from being read.
     * A value that fails to parse, including null, prints a stack trace and leaves that field at
     * 0.
     */
    public ScheduleConfig(ScheduleResponse schedule) {
        if (schedule == null) return;
        try {
            this.enable = Integer.parseInt(schedule.getEnable());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            this.time = Integer.parseInt(schedule.getTime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.repeat = schedule.getRepeat();
    }

    /**
     * The result is indexed with Monday at 0 through Sunday at 6. Tokens must match exactly:
     * lowercase, no spaces. For example, "mon,wed,sun" gives true at 0, 2 and 6, while "mon, wed"
     * sets only Monday. Unknown tokens are ignored, repeats change nothing, and a null repeat
     * gives all false.
     */
    public boolean[] getWeekdayFlags() {
        boolean[] week = new boolean[]{false, false, false, false, false, false, false};
        if (repeat == null) return week;
        String[] days = repeat.split(",");
        for (String day : days) {
            switch (day) {
                case "mon":
                    week[0] = true;
                    break;
                case "tue":
                    week[1] = true;
                    break;
                case "wed":
                    week[2] = true;
                    break;
                case "thu":
                    week[3] = true;
                    break;
                case "fri":
                    week[4] = true;
                    break;
                case "sat":
                    week[5] = true;
                    break;
                case "sun":
                    week[6] = true;
                    break;
            }
        }
        return week;
    }

    public int getEnable() {
        return enable;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getTime() {
        return time;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
