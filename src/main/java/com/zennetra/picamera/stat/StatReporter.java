package com.zennetra.picamera.stat;

import android.content.Context;

import com.sky.clientcommon.Logger;

/**
 * Usage statistics of the live view's controls. No statistics service is reachable here, so each
 * click is written to the log under its event name, with its value where it has one.
 */
public class StatReporter {
    private static final String TAG = "StatReporter";

    private static void report(Context context, String event, Object value) {
        Logger.info(TAG, event + (null == value ? "" : ": " + value) + " (" + context.getClass().getSimpleName() + ")");
    }

    public static void reportPlayClick(Context context, boolean play) {
        report(context, "play_click", play);
    }

    public static void reportMuteClick(Context context, boolean mute) {
        report(context, "mute_click", mute);
    }

    public static void reportSpeakClick(Context context) {
        report(context, "speak_click", null);
    }

    public static void reportPhoneCallClick(Context context) {
        report(context, "phone_call_click", null);
    }

    public static void reportSnapClick(Context context) {
        report(context, "snap_click", null);
    }

    public static void reportRecordClick(Context context) {
        report(context, "record_click", null);
    }

    public static void reportShareClick(Context context) {
        report(context, "share_click", null);
    }

    public static void reportSettingClick(Context context) {
        report(context, "setting_click", null);
    }

    public static void reportResolutionChange(Context context) {
        report(context, "resolution_change", null);
    }

    public static void reportPvrClick(Context context) {
        report(context, "pvr_click", null);
    }

    public static void reportCloudVideoClick(Context context) {
        report(context, "cloud_video_click", null);
    }

    public static void reportFullscreenClick(Context context) {
        report(context, "fullscreen_click", null);
    }
}
