/*
 * Gson model of an upgrade offer whose getters and setters are named after the JSON keys
 * upgradeLog, upgradeURL and upgradeVersion rather than after the short field names.
 */
package com.zennetra.picamera.ota.model;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfo {
    /**
     * Held as text exactly as received; nothing in this class computes or compares a digest.
     */
    @SerializedName("md5")
    private String md5;
    @SerializedName("upgradeLog")
    private String log; //升级日志
    @SerializedName("upgradeURL")
    private String url; //升级地址
    /**
     * A plain string; nothing here parses or compares versions.
     */
    @SerializedName("upgradeVersion")
    private String version; //版本信息

    public String getMd5() {
        return md5;
    }

    public String getUpgradeLog() {
        return log;
    }

    public String getUpgradeUrl() {
        return url;
    }

    public String getUpgradeVersion() {
        return version;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.log = upgradeLog;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.url = upgradeUrl;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.version = upgradeVersion;
    }
}
