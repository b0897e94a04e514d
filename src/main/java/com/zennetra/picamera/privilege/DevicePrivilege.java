package com.zennetra.picamera.privilege;

/**
 * A privilege a device can give a friend: its name, its text and whether a new share has it.
 */
public class DevicePrivilege {

    private final String name;
    private final int titleRes;
    private final boolean defaultEnabled;

    public DevicePrivilege(String name, int titleRes, boolean defaultEnabled) {
        this.name = name;
        this.titleRes = titleRes;
        this.defaultEnabled = defaultEnabled;
    }

    public String getName() {
        return name;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }
}
