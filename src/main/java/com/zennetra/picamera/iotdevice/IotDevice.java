package com.zennetra.picamera.iotdevice;

import android.text.TextUtils;

import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.iotdevice.ability.AbilityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A device as its abilities describe it. An ability counts as supported when its value is a
 * positive number (or "true"); int abilities read 0 when absent or not a number.
 */
public class IotDevice implements IotChannel {
    private final String deviceId;
    private AbilityInfo abilityInfo;
    private String model;
    private String version;
    private String deviceType;

    public IotDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /** The qualities a camera offers when its abilities name none: HD (1) and SD (0). */
    public static List<Resolution> getDefaultVideoQualityList() {
        List<Resolution> list = new ArrayList<>();
        list.add(new Resolution(1, "HD"));
        list.add(new Resolution(0, "SD"));
        return list;
    }

    public String getModel() {
        return model != null || abilityInfo == null ? model : abilityInfo.getModel();
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version != null || abilityInfo == null ? version : abilityInfo.getVersion();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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
