package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the JSON setting requests of the SKYWORTH2.0 protocol ({"cmd_name": "SK_SETTING_...",
 * "channel": n, "ver": "2.0", ...fields}) and converts values between it and the JCP protocol.
 */
public final class ProtocolUtils {
    public static final String VERSION = "2.0";
    private static final Gson GSON = new GsonBuilder().create();

    private static final Map<Integer, String> RESOLUTIONS;
    private static final Map<Integer, String> BITRATE_MODES;

    static {
        Map<Integer, String> r = new LinkedHashMap<>();
        r.put(0, "2560*1440");
        r.put(1, "1920*1080");
        r.put(2, "1280*720");
        r.put(3, "640*360");
        r.put(4, "320*180");
        RESOLUTIONS = Collections.unmodifiableMap(r);
        Map<Integer, String> b = new LinkedHashMap<>();
        b.put(0, "cbr");
        b.put(1, "vbr");
        BITRATE_MODES = Collections.unmodifiableMap(b);
    }

    private ProtocolUtils() {
    }

    /** {"cmd_name": name, "channel": channel, "ver": "2.0"}, to add the setting's fields to. */
    public static JsonObject buildSettingRequest(int channel, String name) {
        JsonObject object = new JsonObject();
        object.addProperty("cmd_name", name);
        object.addProperty("channel", channel);
        object.addProperty("ver", VERSION);
        return object;
    }

    public static String buildSettingRequestText(int channel, String name) {
        return buildSettingRequest(channel, name).toString();
    }

    public static JsonObject buildDefaultSettingRequest(String name) {
        return buildSettingRequest(0, name);
    }

    public static String buildDefaultSettingRequestText(String name) {
        return buildDefaultSettingRequest(name).toString();
    }

    public static JsonObject createCommand(String name) {
        return buildDefaultSettingRequest(name);
    }

    public static String buildGetRequest(String name) {
        return buildDefaultSettingRequestText(name);
    }

    public static String buildRequest(String name) {
        return buildDefaultSettingRequestText(name);
    }

    /** The request for name carrying every field of data (channel 0 unless data has one). */
    public static String toProtocolJson(String name, Object data) {
        JsonObject object = buildDefaultSettingRequest(name);
        JsonElement tree = data == null ? null : GSON.toJsonTree(data);
        if (tree != null && tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                if (!"cmd_name".equals(e.getKey()) && !"code".equals(e.getKey()) && !"msg".equals(e.getKey())) {
                    object.add(e.getKey(), e.getValue());
                }
            }
        }
        return object.toString();
    }

    public static String buildCommand(String name, Object data) { return toProtocolJson(name, data); }
    public static String buildJson(String name, Object data) { return toProtocolJson(name, data); }
    public static String buildRequestWithData(String name, Object data) { return toProtocolJson(name, data); }
    public static String buildSetRequest(String name, Object data) { return toProtocolJson(name, data); }

    /** Adds each entry of params to object (numbers, booleans and text as such, others as JSON). */
    public static void putMapProperties(JsonObject object, Map<String, ?> params) {
        if (object == null || params == null) {
            return;
        }
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Number) object.addProperty(e.getKey(), (Number) v);
            else if (v instanceof Boolean) object.addProperty(e.getKey(), (Boolean) v);
            else if (v instanceof String) object.addProperty(e.getKey(), (String) v);
            else object.add(e.getKey(), GSON.toJsonTree(v));
        }
    }

    /**
     * Adds audio parameters under the JCP names (involume, outvolume, codetype) as the JSON
     * settings name them (micvolume, speakervolume, encode_ext, whose codes count from 0); others
     * as they are.
     */
    public static void putConfigParams(JsonObject object, Map<String, ?> params) {
        if (params == null) {
            return;
        }
        Map<String, Object> named = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "involume": named.put("micvolume", v); break;
                case "outvolume": named.put("speakervolume", v); break;
                case "codetype": named.put("encode_ext", v instanceof Number ? ((Number) v).intValue() - 1 : v); break;
                default: named.put(e.getKey(), v);
            }
        }
        putMapProperties(object, named);
    }

    /** Encoder resolution index -> "width*height". */
    public static Map<Integer, String> getResolutionMap() {
        return RESOLUTIONS;
    }

    /** Bitrate mode index -> "cbr" / "vbr". */
    public static Map<Integer, String> getBitrateModes() {
        return BITRATE_MODES;
    }

    public static String getValueOrEmpty(Map<Integer, String> map, int key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /** The key whose value is value, or 0 when there is none. */
    public static int getKeyByValue(Map<Integer, String> map, String value) {
        for (Map.Entry<Integer, String> e : map.entrySet()) {
            if (e.getValue().equalsIgnoreCase(value == null ? "" : value.trim())) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** JCP "reverse" (0 none, 1 mirror, 2 flip, 3 both) to SKYWORTH "flip" (same codes). */
    public static int convertJcpFlipToSkyworth(int reverse) {
        return reverse >= 0 && reverse <= 3 ? reverse : 0;
    }

    public static int convertFlipToJcp(int flip) {
        return flip >= 0 && flip <= 3 ? flip : 0;
    }

    /** SKYWORTH "indoor" to JCP "outdoor": one is the other switched. */
    public static int toggleFlipModeAlt(int indoor) {
        return indoor == 1 ? 0 : 1;
    }

    public static int invertBinaryFlag(int flag) {
        return flag == 1 ? 0 : 1;
    }

    public static int toggleBinaryFlag(int flag) {
        return invertBinaryFlag(flag);
    }

    /** A volume clamped to 0..100. */
    public static int toVolumeValue(int volume) {
        return Math.max(0, Math.min(100, volume));
    }

    /** SKYWORTH audio encoding codes start at 0, JCP audio types at 1. */
    public static int incrementValue(int value) {
        return value + 1;
    }
}
