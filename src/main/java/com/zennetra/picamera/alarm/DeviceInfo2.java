/*
 * Carries device identity: id, platform, server version and solution, each bound to a protocol key
 * by JCPSerializedName. Access is through plain getters and setters with no checks, derived values
 * or constructor logic, so any field can be null until it is set.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DeviceInfo2 {
    @JCPSerializedName("devid")
    private String deviceId;

    @JCPSerializedName("platform")
    private String platform;

    @JCPSerializedName("serverver")
    private String serverVersion;

    @JCPSerializedName("solution")
    private String solution;

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getSolution() {
        return solution;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
