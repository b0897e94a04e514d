package com.zennetra.picamera.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the screens show them.
 */
public class DateFormatUtils {
    /** Epoch millis in the given pattern, in the phone's zone. */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** Epoch millis as yyyy-MM-dd HH:mm. */
    public static String format(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    /** A wait in seconds: "45 s", "2 min 5 s", "1 h 3 min". */
    public static String formatDuration(Context context, long seconds) {
        if (seconds < 60) {
            return seconds + " s";
        }
        if (seconds < 3600) {
            long s = seconds % 60;
            return (seconds / 60) + " min" + (s > 0 ? " " + s + " s" : "");
        }
        long m = seconds % 3600 / 60;
        return (seconds / 3600) + " h" + (m > 0 ? " " + m + " min" : "");
    }
}
