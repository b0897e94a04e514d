/*
 * Translates between numeric codes and display names for video encoders, bitrate modes and
 * resolutions, using three static maps, each filled on first use by its lookup methods.
 * Name-to-code methods scan the map for a TextUtils.equals match, log a miss and fall back to a
 * fixed code; code-to-name methods return null for an unknown code. Bitrate names come from app
 * string resources, so they need the App instance and match only the localized text.
 */
package com.zennetra.picamera.codec;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.HashMap;
import java.util.Map;

public class ChangeUtils {
    private static final String TAG = "JCPChangeUtils";
    private static Map<Integer, String> encoderMap = null;
    private static Map<Integer, String> bitrateModeMap = null;
    private static Map<Integer, String> resolutionMap = null;

    /**
     * An unknown or null name is logged and gives 7, the code the map assigns to H265; for example
     * "MJPG" gives 5.
     */
    public static int encoderCode(String name) {
        if (encoderMap == null) {
            initEncoders();
        }
        for (Map.Entry<Integer, String> entry : encoderMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), name)) {
                return entry.getKey().intValue();
            }
        }
        Logger.log(TAG, "encoder not found:" + name);
        return 7;
    }

    /**
     * Plain map lookup: 2 gives "H264", while a code not in the map, such as 3, gives null.
     */
    public static final String encoderName(int value) {
        if (encoderMap == null) {
            initEncoders();
        }
        return encoderMap.get(value);
    }

    public static int bitrateModeCode(String name) {
        if (bitrateModeMap == null) {
            initBitrateModes();
        }
        for (Map.Entry<Integer, String> entry : bitrateModeMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), name)) {
                return entry.getKey().intValue();
            }
        }
        Logger.log(TAG, "fixbps not found:" + name);
        // 0 is the code whose name is the vbr string resource.
        return 0;
    }

    public static String bitrateModeName(int value) {
        if (bitrateModeMap == null) {
            initBitrateModes();
        }
        return bitrateModeMap.get(value);
    }

    public static final int resolutionCode(String name) {
        if (resolutionMap == null) {
            initResolutions();
        }
        for (Map.Entry<Integer, String> entry : resolutionMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), name)) {
                return entry.getKey().intValue();
            }
        }
        Logger.log(TAG, "resolution not found:" + name);
        // 6 is the code that initResolutions maps to "QVGA".
        return 6;
    }

    public static final String resolutionName(int value) {
        if (resolutionMap == null) {
            initResolutions();
        }
        return resolutionMap.get(value);
    }

    private static void initEncoders() {
        encoderMap = new HashMap<>();
        encoderMap.put(2, "H264");
        encoderMap.put(5, "MJPG");
        encoderMap.put(7, "H265");
    }

    private static void initBitrateModes() {
        bitrateModeMap = new HashMap<>();
        // Needs App.getInstance() to be ready on first use; the localized texts are read once and
        // kept, so a later locale change does not reach this map.
        bitrateModeMap.put(0, App.getInstance().getString(R.string.vbr));
        bitrateModeMap.put(1, App.getInstance().getString(R.string.cbr));
        bitrateModeMap.put(2, App.getInstance().getString(R.string.intelligent_bitrate));
    }

    /**
     * Each of the sixteen codes 0 to 15 appears once and every name is distinct, so each lookup
     * direction has at most one match.
     */
    private static void initResolutions() {
        resolutionMap = new HashMap<>();
        resolutionMap.put(9, "3M");
        resolutionMap.put(5, "1080P");
        resolutionMap.put(8, "960P");
        resolutionMap.put(3, "720P");
        resolutionMap.put(2, "D1");
        resolutionMap.put(7, "VGA");
        resolutionMap.put(1, "CIF");
        resolutionMap.put(6, "QVGA");
        resolutionMap.put(0, "QCIF");
        resolutionMap.put(4, "UVGA");
        resolutionMap.put(10, "180P");
        resolutionMap.put(11, "360P");
        resolutionMap.put(12, "4M");
        resolutionMap.put(13, "5M");
        resolutionMap.put(14, "4M_Dahua");
        resolutionMap.put(15, "8M");
    }
}
