package com.zennetra.picamera.bean.aliprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One period of a weekly plan (alarm notify, shutdown, night mode, cruise): seconds of the day from
 * begin to end, on one day of the week (0 = Sunday) or on a list of days, enabled or not. The
 * screens name the begin/end seconds and the day list in several ways; they are the same fields.
 */
@TargetJsonORM
public class DayOfWeekTimeInfo implements Parcelable {
    public static final int SECONDS_OF_DAY = 86400;

    @SerializedName("DayOfWeek")
    private int dayOfWeek;
    @SerializedName("BeginTime")
    private int beginTime;
    @SerializedName("EndTime")
    private int endTime;
    @SerializedName("Enable")
    private int enable = 1;
    @SerializedName("Repeat")
    private int repeat;
    @SerializedName("CycleType")
    private int cycleType;
    @SerializedName("DayType")
    private int dayType;
    @SerializedName("DaysOfWeek")
    private List<Integer> daysOfWeek;

    public DayOfWeekTimeInfo() {
    }

    public DayOfWeekTimeInfo(int beginTime, int endTime, int dayOfWeek) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.dayOfWeek = dayOfWeek;
    }

    /** Seven periods, Sunday to Saturday, each covering the whole day. */
    public static DayOfWeekTimeInfo[] allDayPeriods() {
        DayOfWeekTimeInfo[] periods = new DayOfWeekTimeInfo[7];
        for (int i = 0; i < periods.length; i++) {
            periods[i] = new DayOfWeekTimeInfo(0, SECONDS_OF_DAY - 1, i);
        }
        return periods;
    }

    public static DayOfWeekTimeInfo[] createDefaultArray() {
        return allDayPeriods();
    }

    /** True when there are periods and every enabled one covers its whole day. */
    public static boolean isAllDay(DayOfWeekTimeInfo[] periods) {
        if (periods == null || periods.length == 0) {
            return false;
        }
        for (DayOfWeekTimeInfo p : periods) {
            if (p != null && p.isEnabled() && (p.beginTime > 0 || p.endTime < SECONDS_OF_DAY - 1)) {
                return false;
            }
        }
        return true;
    }

    public int getDayOfWeek() { return dayOfWeek; }
    public void setDayOfWeek(int dayOfWeek) { this.dayOfWeek = dayOfWeek; }
    public int getBeginTime() { return beginTime; }
    public void setBeginTime(int beginTime) { this.beginTime = beginTime; }
    public int getBeginSecond() { return beginTime; }
    public void setBeginSecond(int beginTime) { this.beginTime = beginTime; }
    public int getStartTime() { return beginTime; }
    public void setStartTime(int beginTime) { this.beginTime = beginTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public int getEndSecond() { return endTime; }
    public void setEndSecond(int endTime) { this.endTime = endTime; }
    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public boolean isEnabled() { return enable == 1; }
    public int getRepeat() { return repeat; }
    public void setRepeat(int repeat) { this.repeat = repeat; }
    public int getCycleType() { return cycleType; }
    public void setCycleType(int cycleType) { this.cycleType = cycleType; }
    public int getDayType() { return dayType; }
    public void setDayType(int dayType) { this.dayType = dayType; }
    public List<Integer> getDaysOfWeek() { return daysOfWeek; }
    public void setDaysOfWeek(List<Integer> days) { this.daysOfWeek = days == null ? null : new ArrayList<>(days); }
    public void setDayOfWeeks(List<Integer> days) { setDaysOfWeek(days); }
    public List<Integer> getDayOfWeekList() { return daysOfWeek; }
    public void setDayOfWeekList(List<Integer> days) { setDaysOfWeek(days); }

    /** A period that starts before it ends. */
    public boolean isValid() {
        return beginTime >= 0 && endTime > beginTime;
    }

    @Override
    public String toString() {
        return "DayOfWeekTimeInfo{day=" + dayOfWeek + ", " + beginTime + "-" + endTime + ", enable=" + enable
                + (daysOfWeek == null ? "" : ", days=" + Arrays.toString(daysOfWeek.toArray())) + "}";
    }

    // Parcelable: the screens pass a period to the period picker and back in an Intent.

    public static final Creator<DayOfWeekTimeInfo> CREATOR = new Creator<DayOfWeekTimeInfo>() {
        @Override
        public DayOfWeekTimeInfo createFromParcel(Parcel in) {
            DayOfWeekTimeInfo info = new DayOfWeekTimeInfo(in.readInt(), in.readInt(), in.readInt());
            info.enable = in.readInt();
            info.repeat = in.readInt();
            info.cycleType = in.readInt();
            info.dayType = in.readInt();
            if (in.readInt() == 1) {
                info.daysOfWeek = new ArrayList<>();
                in.readList(info.daysOfWeek, Integer.class.getClassLoader());
            }
            return info;
        }

        @Override
        public DayOfWeekTimeInfo[] newArray(int size) {
            return new DayOfWeekTimeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beginTime);
        dest.writeInt(endTime);
        dest.writeInt(dayOfWeek);
        dest.writeInt(enable);
        dest.writeInt(repeat);
        dest.writeInt(cycleType);
        dest.writeInt(dayType);
        dest.writeInt(daysOfWeek == null ? 0 : 1);
        if (daysOfWeek != null) {
            dest.writeList(daysOfWeek);
        }
    }
}
