package com.zennetra.picamera.stat;

import android.util.Log;

import java.util.Arrays;

/**
 * Records the live view's usage events (play, mute, speak, snapshot ...). No statistics service is
 * reachable here, so each event goes to the log under the tag "StatReporter".
 */
public final class StatReporter {
    private static final String TAG = "StatReporter";

    private StatReporter() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void reportCloudVideoClick(Object... args) {
        record("reportCloudVideoClick", args);
    }

    public static void reportFullscreenClick(Object... args) {
        record("reportFullscreenClick", args);
    }

    public static void reportMuteClick(Object... args) {
        record("reportMuteClick", args);
    }

    public static void reportPhoneCallClick(Object... args) {
        record("reportPhoneCallClick", args);
    }

    public static void reportPlayClick(Object... args) {
        record("reportPlayClick", args);
    }

    public static void reportPvrClick(Object... args) {
        record("reportPvrClick", args);
    }

    public static void reportRecordClick(Object... args) {
        record("reportRecordClick", args);
    }

    public static void reportResolutionChange(Object... args) {
        record("reportResolutionChange", args);
    }

    public static void reportSettingClick(Object... args) {
        record("reportSettingClick", args);
    }

    public static void reportShareClick(Object... args) {
        record("reportShareClick", args);
    }

    public static void reportSnapClick(Object... args) {
        record("reportSnapClick", args);
    }

    public static void reportSpeakClick(Object... args) {
        record("reportSpeakClick", args);
    }
}
