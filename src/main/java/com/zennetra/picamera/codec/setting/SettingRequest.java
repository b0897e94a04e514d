package com.zennetra.picamera.codec.setting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one setting command, in the order they were put. build() gives the JCP
 * argument text "-key value -key value".
 */
public class SettingRequest {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public SettingRequest put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public SettingRequest putInt(String key, int value) {
        return put(key, value);
    }

    public SettingRequest putShort(String key, int value) {
        return put(key, value);
    }

    public SettingRequest putString(String key, String value) {
        return put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append('-').append(e.getKey()).append(' ').append(e.getValue());
        }
        return sb.toString();
    }

    public String toCommandArgs() {
        return build();
    }

    @Override
    public String toString() {
        return build();
    }
}
