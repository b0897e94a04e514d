package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A firmware version check: the envelope (code 0 = package found, 1 = no new version) with its package, and the current and new versions.
 */
public class UpgradeInfo {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private UpgradeDetail data;

    @SerializedName("currentVersion")
    private String currentVersion;

    @SerializedName("newVersion")
    private String newVersion;

    @SerializedName("version")
    private String version;

    @SerializedName("description")
    private String description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpgradeDetail getData() {
        return data;
    }

    public void setData(UpgradeDetail data) {
        this.data = data;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
