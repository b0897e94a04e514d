package com.zennetra.picamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Epoch millis as "yyyy-MM-dd HH:mm:ss" for log lines; one formatter per owner, not shared across
 * threads.
 */
public class TimeTextFormatter {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final Date date = new Date();

    public synchronized String format(long timeMillis) {
        date.setTime(timeMillis);
        return format.format(date);
    }
}
