package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * One version of an app in the app store: its code and name, and its package to download.
 */
public class AppVersionInfo {

    @SerializedName("versionCode")
    private int versionCode;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("md5")
    private String md5;

    @SerializedName("size")
    private long size;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }
}
