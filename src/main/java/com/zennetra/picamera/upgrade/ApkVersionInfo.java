package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * An app in the app store: its package and its newest version.
 */
public class ApkVersionInfo {

    @SerializedName("app")
    private App app;

    @SerializedName("appVersion")
    private AppVersionInfo appVersion;

    public App getApp() {
        return app;
    }

    public AppVersionInfo getAppVersion() {
        return appVersion;
    }

    /** The newest version's name, or null when the store sent no version. */
    public String getVersionName() {
        return appVersion == null ? null : appVersion.getVersionName();
    }

    public static class App {
        @SerializedName("packageName")
        private String packageName;

        public String getPackageName() {
            return packageName;
        }
    }
}
