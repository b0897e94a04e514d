package com.zennetra.picamera.report;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import java.util.Arrays;

/**
 * Records the usage events of the live view (play, mute, resolution, presets, cruise, ...) and gives
 * the rocker its touch feedback. No analytics service is reachable
 * here, so each event goes to the log under the tag "CallStateHelper".
 */
public final class CallStateHelper {
    private static final String TAG = "CallStateHelper";

    private CallStateHelper() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void check(Object... args) {
        record("check", args);
    }

    public static void logAddPreset(Object... args) {
        record("logAddPreset", args);
    }

    public static void logDeletePreset(Object... args) {
        record("logDeletePreset", args);
    }

    public static void logFaceMarkClick(Object... args) {
        record("logFaceMarkClick", args);
    }

    public static void logHumanShapeClick(Object... args) {
        record("logHumanShapeClick", args);
    }

    public static void logIntercomModeChange(Object... args) {
        record("logIntercomModeChange", args);
    }

    public static void logLocationTabClick(Object... args) {
        record("logLocationTabClick", args);
    }

    public static void logMoveToPreset(Object... args) {
        record("logMoveToPreset", args);
    }

    /** A longer vibration when a rocker is held. */
    public static void longFeedback(Context context) {
        vibrate(context, 60);
    }

    private static void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(ms);
        }
    }

    public static void notifyFullscreen(Object... args) {
        record("notifyFullscreen", args);
    }

    public static void notifyMute(Object... args) {
        record("notifyMute", args);
    }

    public static void notifyPause(Object... args) {
        record("notifyPause", args);
    }

    public static void notifyResolutionChanged(Object... args) {
        record("notifyResolutionChanged", args);
    }

    public static void notifySnapshot(Object... args) {
        record("notifySnapshot", args);
    }

    public static void onFullscreenClicked(Object... args) {
        record("onFullscreenClicked", args);
    }

    public static void onPlayStateChanged(Object... args) {
        record("onPlayStateChanged", args);
    }

    public static void onPvrOpen(Object... args) {
        record("onPvrOpen", args);
    }

    public static void onResolutionChanged(Object... args) {
        record("onResolutionChanged", args);
    }

    public static void reportAddFavorite(Object... args) {
        record("reportAddFavorite", args);
    }

    public static void reportCruise(Object... args) {
        record("reportCruise", args);
    }

    public static void reportDeleteFavorite(Object... args) {
        record("reportDeleteFavorite", args);
    }

    public static void reportEditFavorites(Object... args) {
        record("reportEditFavorites", args);
    }

    public static void reportHumanTrack(Object... args) {
        record("reportHumanTrack", args);
    }

    public static void reportLocationTab(Object... args) {
        record("reportLocationTab", args);
    }

    public static void reportMarkHuman(Object... args) {
        record("reportMarkHuman", args);
    }

    public static void reportMoveToFavorite(Object... args) {
        record("reportMoveToFavorite", args);
    }

    public static void reportMute(Object... args) {
        record("reportMute", args);
    }

    public static void reportPlayToggle(Object... args) {
        record("reportPlayToggle", args);
    }

    public static void reportPtzCalibrate(Object... args) {
        record("reportPtzCalibrate", args);
    }

    public static void reportResolutionChange(Object... args) {
        record("reportResolutionChange", args);
    }

    public static void reportTalkbackHandoff(Object... args) {
        record("reportTalkbackHandoff", args);
    }

    public static void reportWdr(Object... args) {
        record("reportWdr", args);
    }

    public static void setMuted(Object... args) {
        record("setMuted", args);
    }

    public static void setPlaying(Object... args) {
        record("setPlaying", args);
    }

    /** A short vibration when a rocker is let go. */
    public static void shortFeedback(Context context) {
        vibrate(context, 20);
    }
}
