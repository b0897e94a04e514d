package com.zennetra.picamera.bean.aliprotocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The record flags of one month ("yyyyMM"): one character per day, '1' where there are
 * recordings.
 */
public class MonthTimeData {
    private final String month;
    private String recordFlags = "";
    private char[] flagChars = new char[0];

    public MonthTimeData(String month) {
        this.month = month;
    }

    public String getMonth() { return month; }
    public String getFlags() { return recordFlags; }
    public String getRecordFlags() { return recordFlags; }
    public void setRecordFlags(String recordFlags) { this.recordFlags = recordFlags == null ? "" : recordFlags; }
    public char[] getFlagChars() { return flagChars; }
    public void setFlagChars(char[] flagChars) { this.flagChars = flagChars == null ? new char[0] : flagChars; }

    /** True when the day of dateText (any text ending in the day's two digits) has recordings. */
    public boolean hasDate(String dateText) {
        String digits = dateText == null ? "" : dateText.replaceAll("\\D", "");
        if (digits.length() < 2) {
            return false;
        }
        int day = Integer.parseInt(digits.substring(digits.length() - 2));
        return day >= 1 && day <= flagChars.length && flagChars[day - 1] == '1';
    }

    /** Start of each day with recordings, in milliseconds since the epoch (as the calendars' days take it), in the given zone. */
    public long[] getTimes(TimeZone timeZone) {
        List<Long> list = new ArrayList<>();
        if (month != null && month.length() >= 6) {
            int year = Integer.parseInt(month.substring(0, 4));
            int mon = Integer.parseInt(month.substring(month.length() - 2));
            Calendar c = Calendar.getInstance(timeZone);
            for (int i = 0; i < flagChars.length; i++) {
                if (flagChars[i] == '1') {
                    c.clear();
                    c.set(year, mon - 1, i + 1, 0, 0, 0);
                    list.add(c.getTimeInMillis());
                }
            }
        }
        long[] times = new long[list.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = list.get(i);
        }
        return times;
    }

    public long[] getDates(TimeZone timeZone) { return getTimes(timeZone); }
    public long[] getDayFlags(TimeZone timeZone) { return getTimes(timeZone); }
}
