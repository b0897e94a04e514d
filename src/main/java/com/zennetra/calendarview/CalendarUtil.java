package com.zennetra.calendarview;

/**
 * Date arithmetic for the calendar view. Months are 1-12.
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    public static int getMonthDaysCount(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 for Sunday .. 6 for Saturday: the column of the month's first day.
     */
    static int getFirstDayColumn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }
}
