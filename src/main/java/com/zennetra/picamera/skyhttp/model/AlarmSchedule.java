package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The time window in which the unattended service calls: seconds of the day, and the weekdays.
 */
public class AlarmSchedule {
    @SerializedName("startTime")
    private int startTime;

    @SerializedName("endTime")
    private int endTime;

    @SerializedName("offsetTime")
    private int offsetTime;

    @SerializedName("weekDaysList")
    private List<Integer> weekDaysList;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public List<Integer> getWeekDaysList() {
        return weekDaysList;
    }

    public void setWeekDaysList(List<Integer> weekDaysList) {
        this.weekDaysList = weekDaysList;
    }
}
