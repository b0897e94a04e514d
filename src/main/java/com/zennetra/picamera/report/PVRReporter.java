package com.zennetra.picamera.report;

import android.util.Log;

import java.util.Arrays;

/**
 * Records the usage events of SD-card and cloud playback (dates, speeds, fullscreen, ...). No analytics service is reachable
 * here, so each event goes to the log under the tag "PVRReporter".
 */
public final class PVRReporter {
    private static final String TAG = "PVRReporter";

    private PVRReporter() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void reportCloseSpeedOptions(Object... args) {
        record("reportCloseSpeedOptions", args);
    }

    public static void reportCloudVideo(Object... args) {
        record("reportCloudVideo", args);
    }

    public static void reportDateChange(Object... args) {
        record("reportDateChange", args);
    }

    public static void reportDateChanged(Object... args) {
        record("reportDateChanged", args);
    }

    public static void reportDateListChanged(Object... args) {
        record("reportDateListChanged", args);
    }

    public static void reportFullscreen(Object... args) {
        record("reportFullscreen", args);
    }

    public static void reportMessageClick(Object... args) {
        record("reportMessageClick", args);
    }

    public static void reportOpenCalendar(Object... args) {
        record("reportOpenCalendar", args);
    }

    public static void reportOpenCloudVideo(Object... args) {
        record("reportOpenCloudVideo", args);
    }

    public static void reportOpenFullscreen(Object... args) {
        record("reportOpenFullscreen", args);
    }

    public static void reportOpenPvr(Object... args) {
        record("reportOpenPvr", args);
    }

    public static void reportPlayPause(Object... args) {
        record("reportPlayPause", args);
    }

    public static void reportRecord(Object... args) {
        record("reportRecord", args);
    }

    public static void reportSeekTo(Object... args) {
        record("reportSeekTo", args);
    }

    public static void reportSnapPicture(Object... args) {
        record("reportSnapPicture", args);
    }

    public static void reportSnapshot(Object... args) {
        record("reportSnapshot", args);
    }

    public static void reportSpeedClose(Object... args) {
        record("reportSpeedClose", args);
    }

    public static void reportTimeRulerZoom(Object... args) {
        record("reportTimeRulerZoom", args);
    }
}
