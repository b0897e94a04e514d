package com.zennetra.calendarview;

import java.io.Serializable;
import java.util.Locale;

/**
 * One day of the calendar view: year, month (1-12) and day, plus an optional scheme text that marks
 * the day (for example "has records"). An empty Calendar (year 0) stands for "no day".
 */
public class Calendar implements Serializable, Comparable<Calendar> {

    private int year;
    private int month;
    private int day;
    private String scheme;

    public Calendar() {
    }

    /**
     * The local day that holds the given time, marked with the scheme.
     */
    public Calendar(long timeInMillis, String scheme) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        this.year = c.get(java.util.Calendar.YEAR);
        this.month = c.get(java.util.Calendar.MONTH) + 1;
        this.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        this.scheme = scheme;
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean hasScheme() {
        return scheme != null && scheme.length() > 0;
    }

    /**
     * Local midnight of this day; 0 for an empty Calendar.
     */
    public long getTimeInMillis() {
        if (year <= 0) {
            return 0;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return c.getTimeInMillis();
    }

    @Override
    public int compareTo(Calendar o) {
        return Integer.compare(key(), o.key());
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Calendar)) {
            return false;
        }
        return key() == ((Calendar) o).key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    /**
     * yyyyMMdd; the key under which scheme maps hold a day.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
