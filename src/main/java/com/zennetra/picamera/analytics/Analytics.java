package com.zennetra.picamera.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Records playback usage events (play, record, speed, calendar, ...). No analytics service is
 * reachable here, so each event goes to the log under the tag "Analytics".
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void reportSeekTo(Object... args) {
        record("reportSeekTo", args);
    }

    public static void reportTimeRulerZoom(Object... args) {
        record("reportTimeRulerZoom", args);
    }

    public static void trackCalendar(Object... args) {
        record("trackCalendar", args);
    }

    public static void trackCalendarOpen(Object... args) {
        record("trackCalendarOpen", args);
    }

    public static void trackDateSelect(Object... args) {
        record("trackDateSelect", args);
    }

    public static void trackFullscreen(Object... args) {
        record("trackFullscreen", args);
    }

    public static void trackMessageClick(Object... args) {
        record("trackMessageClick", args);
    }

    public static void trackOpenPvr(Object... args) {
        record("trackOpenPvr", args);
    }

    public static void trackPlay(Object... args) {
        record("trackPlay", args);
    }

    public static void trackRecord(Object... args) {
        record("trackRecord", args);
    }

    public static void trackRecordStart(Object... args) {
        record("trackRecordStart", args);
    }

    public static void trackSnapshot(Object... args) {
        record("trackSnapshot", args);
    }

    public static void trackSpeedChange(Object... args) {
        record("trackSpeedChange", args);
    }

    public static void trackSpeedOption(Object... args) {
        record("trackSpeedOption", args);
    }
}
