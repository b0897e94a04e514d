package com.zennetra.picamera.utils;

/**
 * Month keys of the recording calendars: a day "yyyyMMdd" (or a longer date-time text starting
 * with it) belongs to month "yyyyMM".
 */
public class DateUtils2 {
    /** The month "yyyyMM" of a day text; null or shorter texts give "". */
    public static String getMonthText(String dateText) {
        if (dateText == null || dateText.length() < 6) {
            return "";
        }
        return dateText.substring(0, 6);
    }
}
