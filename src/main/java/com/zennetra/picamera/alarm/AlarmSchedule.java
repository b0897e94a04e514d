/*
 * Pairs an alarm type with a time value under the JCPSerializedName keys alarm_type and time, with
 * no checks on either number.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AlarmSchedule {
    @JCPSerializedName("alarm_type")
    private int alarmType;
    @JCPSerializedName("time")
    private int time;

    public int getAlarmType() {
        return this.alarmType;
    }

    public int getTime() {
        return this.time;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
