package com.zennetra.picamera.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Records the app's usage events (settings opened, switches changed, ...). No analytics service is
 * reachable here, so each event goes to the log under the tag "EventTracker".
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    private static void record(String event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void onCloudServiceClick(Object... args) {
        record("onCloudServiceClick", args);
    }

    public static void onCommonSettingClick(Object... args) {
        record("onCommonSettingClick", args);
    }

    public static void onFriendManagerClick(Object... args) {
        record("onFriendManagerClick", args);
    }

    public static void onPhotoAlbumClick(Object... args) {
        record("onPhotoAlbumClick", args);
    }

    public static void onPosterClick(Object... args) {
        record("onPosterClick", args);
    }

    public static void onRemindAllDayClick(Object... args) {
        record("onRemindAllDayClick", args);
    }

    public static void onShareManagerClick(Object... args) {
        record("onShareManagerClick", args);
    }

    public static void onSystemNoticeClick(Object... args) {
        record("onSystemNoticeClick", args);
    }

    public static void onUserPhotoClick(Object... args) {
        record("onUserPhotoClick", args);
    }

    public static void reportBindFailed(Object... args) {
        record("reportBindFailed", args);
    }

    public static void trackAccountCancel(Object... args) {
        record("trackAccountCancel", args);
    }

    public static void trackAddDeviceClick(Object... args) {
        record("trackAddDeviceClick", args);
    }

    public static void trackAddDeviceViewClick(Object... args) {
        record("trackAddDeviceViewClick", args);
    }

    public static void trackAdvanceSettingsClick(Object... args) {
        record("trackAdvanceSettingsClick", args);
    }

    public static void trackAlarmSettingClick(Object... args) {
        record("trackAlarmSettingClick", args);
    }

    public static void trackBannerClick(Object... args) {
        record("trackBannerClick", args);
    }

    public static void trackCalendarClick(Object... args) {
        record("trackCalendarClick", args);
    }

    public static void trackCheckUpgrade(Object... args) {
        record("trackCheckUpgrade", args);
    }

    public static void trackChildCryDetectSwitch(Object... args) {
        record("trackChildCryDetectSwitch", args);
    }

    public static void trackCloudServiceClick(Object... args) {
        record("trackCloudServiceClick", args);
    }

    public static void trackCoverChanged(Object... args) {
        record("trackCoverChanged", args);
    }

    public static void trackCoverSetting(Object... args) {
        record("trackCoverSetting", args);
    }

    public static void trackCruiseInterval(Object... args) {
        record("trackCruiseInterval", args);
    }

    public static void trackCruiseMode(Object... args) {
        record("trackCruiseMode", args);
    }

    public static void trackDeleteButtonShown(Object... args) {
        record("trackDeleteButtonShown", args);
    }

    public static void trackDeleteDevice(Object... args) {
        record("trackDeleteDevice", args);
    }

    public static void trackDeviceInfoClick(Object... args) {
        record("trackDeviceInfoClick", args);
    }

    public static void trackEditName(Object... args) {
        record("trackEditName", args);
    }

    public static void trackEvent(Object... args) {
        record("trackEvent", args);
    }

    public static void trackFaceRecognitionSwitch(Object... args) {
        record("trackFaceRecognitionSwitch", args);
    }

    public static void trackFilter(Object... args) {
        record("trackFilter", args);
    }

    public static void trackFirmwareVersionClick(Object... args) {
        record("trackFirmwareVersionClick", args);
    }

    public static void trackImageFlip(Object... args) {
        record("trackImageFlip", args);
    }

    public static void trackImageSettingClick(Object... args) {
        record("trackImageSettingClick", args);
    }

    public static void trackInfraredMode(Object... args) {
        record("trackInfraredMode", args);
    }

    public static void trackLogout(Object... args) {
        record("trackLogout", args);
    }

    public static void trackMarkFace(Object... args) {
        record("trackMarkFace", args);
    }

    public static void trackMessageClick(Object... args) {
        record("trackMessageClick", args);
    }

    public static void trackNetworkClick(Object... args) {
        record("trackNetworkClick", args);
    }

    public static void trackNewsClick(Object... args) {
        record("trackNewsClick", args);
    }

    public static void trackNoLightFlashing(Object... args) {
        record("trackNoLightFlashing", args);
    }

    public static void trackPageAction(Object... args) {
        record("trackPageAction", args);
    }

    public static void trackPageOpen(Object... args) {
        record("trackPageOpen", args);
    }

    public static void trackPrivacyPolicyClick(Object... args) {
        record("trackPrivacyPolicyClick", args);
    }

    public static void trackPullRefresh(Object... args) {
        record("trackPullRefresh", args);
    }

    public static void trackSensitivityLevel(Object... args) {
        record("trackSensitivityLevel", args);
    }

    public static void trackSettingClick(Object... args) {
        record("trackSettingClick", args);
    }

    public static void trackShareDevice(Object... args) {
        record("trackShareDevice", args);
    }

    public static void trackSoundVolume(Object... args) {
        record("trackSoundVolume", args);
    }

    public static void trackSpeakerVolume(Object... args) {
        record("trackSpeakerVolume", args);
    }

    public static void trackStorageClick(Object... args) {
        record("trackStorageClick", args);
    }

    public static void trackUserProtocolClick(Object... args) {
        record("trackUserProtocolClick", args);
    }

    public static void trackVideoCallSetting(Object... args) {
        record("trackVideoCallSetting", args);
    }

    public static void trackVideoClick(Object... args) {
        record("trackVideoClick", args);
    }

    public static void trackWdr(Object... args) {
        record("trackWdr", args);
    }
}
