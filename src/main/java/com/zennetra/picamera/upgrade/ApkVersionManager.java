package com.zennetra.picamera.upgrade;

/**
 * Keeps the newest app version the store reported during this run, and the running version
 * check, if any.
 */
public class ApkVersionManager {

    private static final ApkVersionManager INSTANCE = new ApkVersionManager();

    private volatile ApkVersionInfo apkVersionInfo;
    private volatile CheckApkVersionTask checkApkVersionTask;

    public static ApkVersionManager getInstance() {
        return INSTANCE;
    }

    public ApkVersionInfo getApkVersionInfo() {
        return apkVersionInfo;
    }

    public void setApkVersionInfo(ApkVersionInfo apkVersionInfo) {
        this.apkVersionInfo = apkVersionInfo;
    }

    public CheckApkVersionTask getCheckApkVersionTask() {
        return checkApkVersionTask;
    }
}
