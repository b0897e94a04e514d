package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A device's firmware as the OTA service reports it: state (1 up to date, 2 upgradable,
 * 3 unknown), current and latest version, and the device's online status.
 */
public class FirmwareInfo {
    @SerializedName("state")
    private int state = 3;
    @SerializedName(value = "version", alternate = {"currentVersion"})
    private String version;
    @SerializedName("latestVersion")
    private String latestVersion;
    @SerializedName("status")
    private int status;

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getLatestVersion() { return latestVersion; }
    public void setLatestVersion(String latestVersion) { this.latestVersion = latestVersion; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
