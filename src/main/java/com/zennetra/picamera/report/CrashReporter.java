package com.zennetra.picamera.report;

import android.util.Log;

import java.util.Arrays;

/**
 * Records crashes, exceptions and page visits. No analytics service is reachable
 * here, so each event goes to the log under the tag "CrashReporter".
 */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void onPause(Object... args) {
        record("onPause", args);
    }

    public static void onResume(Object... args) {
        record("onResume", args);
    }

    public static void reportException(Object... args) {
        record("reportException", args);
    }

    public static void reportMessage(Object... args) {
        record("reportMessage", args);
    }

    public static void shutdown(Object... args) {
        record("shutdown", args);
    }

    public static void trackPageEnd(Object... args) {
        record("trackPageEnd", args);
    }

    public static void trackPageStart(Object... args) {
        record("trackPageStart", args);
    }
}
