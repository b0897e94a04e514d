package com.zennetra.picamera.iotdevice.ability;

import java.util.HashMap;
import java.util.Map;

/**
 * A device's abilities: its model, version and the other ability entries by name.
 */
public class AbilityInfo {
    private String model;
    private String version;
    private final Map<String, String> abilityMap = new HashMap<>();

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, String> getAbilityMap() {
        return abilityMap;
    }
}
