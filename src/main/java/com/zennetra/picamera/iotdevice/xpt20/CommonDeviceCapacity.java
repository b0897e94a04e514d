/*
 * Answers capability questions about one device from the ability map it inherits from IotDevice.
 * Each has… method asks isSupported with a fixed key, and each numeric get… method asks
 * getIntValue. A few answers are derived rather than looked up: getCruiseTime substitutes a
 * default, isStatusLedOn tests getStatusLed, getVideoQualityList parses a packed string and falls
 * back to a default list, and isDeviceFlagged consults the app session instead of the map.
 * Subclasses override single answers, and those overrides only apply when callers go through these
 * methods rather than reading map keys directly.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.iotdevice.IotDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonDeviceCapacity extends IotDevice {
    /**
     * The log tag differs from the class name, so search the logs for this string.
     */
    private static final String TAG = "CommonDeviceCapacityV2";

    public CommonDeviceCapacity(String did) {
        super(did);
    }

    /**
     * Turns null or "" into "" and trims anything else, so " HD " gives "HD". The video quality
     * parser uses it so that spaces around ':' don't break the number parse.
     */
    private String trimOrEmpty(String s) {
        return TextUtils.isEmpty(s)?"":s.trim();
    }

    public boolean hasAliOta() {
        return isSupported("ali_ota");
    }

    public boolean hasCarDetection() {
        return isSupported("car_detection");
    }

    public boolean hasBattery() {
        return isSupported("battery");
    }

    public boolean hasPetTrack() {
        return isSupported("pet_track");
    }

    public boolean hasBt() {
        return isSupported("bt");
    }

    public boolean hasPetDetection() {
        return isSupported("pet_detection");
    }

    public boolean supportsNoiseDetect() {
        return isSupported("noise_detect");
    }

    public boolean hasBuzzer() {
        return isSupported("buzzer");
    }

    /**
     * Not a map lookup: it finds the camera in the app session by device id, returns false when
     * none is found, and otherwise returns whether that camera is a linked binocular one.
     * App.getInstance() and its session holder are dereferenced directly, so both must be
     * non-null.
     */
    public boolean isDeviceFlagged() {
        CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(getDeviceId());
        return cameraInfo != null && cameraInfo.isLinkedBinocular();
    }

    public boolean hasCell() {
        return isSupported("cell");
    }

    public boolean hasRebootTimer() {
        return isSupported("reboot_timer");
    }

    public boolean hasCloudRecording() {
        return isSupported("cloud_rec");
    }

    public boolean hasPhoneGuard() {
        return isSupported("phone_guard");
    }

    /**
     * Reads "cry_detect". hasCryDetection below reads the same key, so overriding one of them in a
     * subclass leaves the other unchanged.
     */
    public boolean hasCryDetect() {
        return isSupported("cry_detect");
    }

    public boolean hasCarTrack() {
        return isSupported("car_track");
    }

    public boolean hasDhProtocol() {
        return isSupported("dh_protocol");
    }

    public boolean hasVideoCall() {
        return isSupported("video_call");
    }

    public boolean hasEthernet() {
        return isSupported("ethernet");
    }

    public boolean hasTamper() {
        return isSupported("tamper");
    }

    public boolean hasFaceEnhancement() {
        return isSupported("face_enhancement");
    }

    public boolean hasTf() {
        return isSupported("tf");
    }

    public boolean hasFallDetection() {
        return isSupported("fall_detection");
    }

    public boolean hasVgline() {
        return isSupported("vgline");
    }

    public boolean hasFd() {
        return isSupported("fd");
    }

    public boolean hasVgrect() {
        return isSupported("vgrect");
    }

    public boolean hasFillLight() {
        return isSupported("fill_light");
    }

    public boolean hasVideoBlock() {
        return isSupported("video_block");
    }

    public boolean hasFireDetect() {
        return isSupported("fire_detect");
    }

    public boolean hasP2pVideoBufferSetting() {
        return isSupported("p2p_video_buffer_setting");
    }

    public boolean hasFisheye() {
        return isSupported("fisheye");
    }

    public boolean hasWdr() {
        return isSupported("wdr");
    }

    public boolean hasFocus() {
        return isSupported("focus");
    }

    /**
     * The keys use the exact spellings "wifi_2.4G" and "wifi_5G", including the dot and the
     * capital G.
     */
    public boolean hasWifi24G() {
        return isSupported("wifi_2.4G");
    }

    public boolean hasHd() {
        return isSupported("hd");
    }

    public boolean hasWifi5G() {
        return isSupported("wifi_5G");
    }

    public boolean hasHkProtocol() {
        return isSupported("hk_protocol");
    }

    public boolean hasXmProtocol() {
        return isSupported("xm_protocol");
    }

    public boolean hasImgFlip() {
        return isSupported("img_flip");
    }

    public boolean hasZoom() {
        return isSupported("zoom");
    }

    public boolean hasIntercom() {
        return isSupported("intercom");
    }

    public boolean hasIrCutter() {
        return isSupported("ir_cutter");
    }

    public boolean hasIris() {
        return isSupported("iris");
    }

    public boolean hasJcoOta() {
        return isSupported("jco_ota");
    }

    public boolean hasLenscover() {
        return isSupported("lenscover");
    }

    public boolean hasLightAlarm() {
        return isSupported("light_alarm");
    }

    public boolean hasMarkFace() {
        return isSupported("mark_face");
    }

    public boolean hasMd() {
        return isSupported("md");
    }

    public boolean hasMic() {
        return isSupported("mic");
    }

    public boolean hasMicIn() {
        return isSupported("mic_in");
    }

    public boolean hasMot() {
        return isSupported("mot");
    }

    public boolean hasMoveTrack() {
        return isSupported("move_track");
    }

    public boolean hasCryDetection() {
        return isSupported("cry_detect");
    }

    public boolean hasOnvif() {
        return isSupported("onvif");
    }

    public boolean hasP2pAudioSetting() {
        return isSupported("p2p_audio_setting");
    }

    public boolean hasP2pCallKey() {
        return isSupported("p2p_call_key");
    }

    public boolean hasP2pIpSetting() {
        return isSupported("p2p_ip_setting");
    }

    public boolean hasP2pOsdSetting() {
        return isSupported("p2p_osd_setting");
    }

    public boolean hasP2pVideoSetting() {
        return isSupported("p2p_video_setting");
    }

    public boolean hasPanorama() {
        return isSupported("panorama");
    }

    public boolean hasPd() {
        return isSupported("pd");
    }

    public boolean hasPir() {
        return isSupported("pir");
    }

    /**
     * A debug-only dump: Gson serializes the whole ability map to JSON and writes it to the
     * Android log, and a null map is written as "null".
     */
    public void dumpCapacity() {
        Map<String, String> map = getAbilityMap();
        Gson gson = new Gson();
        Log.d(TAG, "dumpCapacity: " + gson.toJson(map));
    }

    public boolean hasPlateLicenseMode() {
        return isSupported("plate_license_mode");
    }

    public int getCruiseMode() {
        return getIntValue("cruise_mode");
    }

    public boolean hasPtzType() {
        return isSupported("ptz_type");
    }

    /**
     * A 0 from getIntValue is replaced by 4, so a stored 10 gives 10 but 0 gives 4, and callers
     * never see 0 here.
     */
    public int getCruiseTime() {
        int result = getIntValue("cruise_time");
        if(result == 0) result = 4;
        return result;
    }

    public boolean hasRec() {
        return isSupported("rec");
    }

    public int getLimitCruising() {
        return getIntValue("limit_cruising");
    }

    public boolean hasRegionHidden() {
        return isSupported("region_hidden");
    }

    public int getEyes() {
        return getIntValue("eyes");
    }

    public boolean hasRestoreFactory() {
        return isSupported("restore_factory");
    }

    public int getKey() {
        return getIntValue("key");
    }

    public boolean hasSd() {
        return isSupported("sd");
    }

    public int getP2pPlayTimeLimit() {
        return getIntValue("p2p_play_time_limit");
    }

    public boolean hasSkOta() {
        return isSupported("sk_ota");
    }

    public int getSimNum() {
        return getIntValue("sim_num");
    }

    public boolean hasSkProtocol() {
        return isSupported("sk_protocol");
    }

    public int getStatusLed() {
        return getIntValue("status_led");
    }

    /**
     * Any non-zero status LED value, including a negative one, counts as on.
     */
    public boolean isStatusLedOn() {
        return getStatusLed() != 0;
    }

    public boolean hasSoftAp() {
        return isSupported("soft_ap");
    }

    /**
     * Parses "1:HD;2:SD" into two Resolutions, value 1 named "HD" and value 2 named "SD", keeping
     * their order.
     */
    public List<Resolution> getVideoQualityList() {
        List<Resolution> list = new ArrayList<Resolution>();
        // entries separated by ';', each entry "value:name"
        String value = getAbilityMap().get("video_quality");
        Logger.d(TAG, "value:" + value);
        String[] retStr;
        // A null or empty value skips parsing and goes straight to the default list below.
        if(!TextUtils.isEmpty(value)) {
             // String.split drops trailing empty pieces, so "1:HD;" yields one entry. An empty
             // middle piece from ";;" fails the two-part check below and is dropped.
             retStr= value.split(";");
            if (retStr != null && retStr.length > 0) {
                for (String videoString : retStr) {
                    String[] videoStringSplit = videoString.split(":");
                    // Only entries with exactly two parts are accepted, so "4" or "1:HD:x" are
                    // skipped without any log.
                    if (videoStringSplit != null && videoStringSplit.length == 2) {
                        Resolution info = new Resolution();
                        info.setName(trimOrEmpty(videoStringSplit[1]));
                        try {
                            // A non-numeric value such as "x:HD" throws here. The stack trace is
                            // printed and only that entry is skipped, so one bad entry does not
                            // empty the whole list.
                            info.setValue(Integer.valueOf(trimOrEmpty(videoStringSplit[0])));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        list.add(info);
                    }
                }
            }
        }

        // This fallback also applies when every entry was malformed, so the result is empty only
        // if the default list is.
        if (list.isEmpty()) {
            Logger.d(TAG, "getDefaultVideoQualityList");
            list = getDefaultVideoQualityList();
        }

        return list;
    }

    public boolean hasSpeaker() {
        return isSupported("speaker");
    }

    public boolean hasAlarmRecord() {
        return isSupported("alarm_record");
    }
}
