package com.zennetra.picamera.iotdevice;

import android.text.TextUtils;

import com.zennetra.picamera.iotdevice.ability.AbilityInfo;

import java.util.Collections;
import java.util.Map;

/**
 * A device as its abilities describe it. An ability counts as supported when its value is a
 * positive number (or "true"); int abilities read 0 when absent or not a number.
 */
public class IotDevice implements IotChannel {
    private final String deviceId;
    private AbilityInfo abilityInfo;

    public IotDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public AbilityInfo getAbilityInfo() {
        return abilityInfo;
    }

    public void setAbilityInfo(AbilityInfo abilityInfo) {
        this.abilityInfo = abilityInfo;
    }

    public boolean hasAbilityInfo() {
        return abilityInfo != null;
    }

    public Map<String, String> getAbilityMap() {
        return abilityInfo == null ? Collections.<String, String>emptyMap() : abilityInfo.getAbilityMap();
    }

    public String getStringValue(String key) {
        return getAbilityMap().get(key);
    }

    public boolean isSupported(String key) {
        String value = getStringValue(key);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if ("true".equalsIgnoreCase(value.trim())) {
            return true;
        }
        return getIntValue(key) > 0;
    }

    public int getIntValue(String key) {
        String value = getStringValue(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
