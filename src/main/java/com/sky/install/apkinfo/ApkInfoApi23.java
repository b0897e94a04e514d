/*
 * Forwards both APK lookups unchanged to ApkInfoApi21, logging the file name under the tag "c"
 * first.
 */
package com.sky.install.apkinfo;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;

class ApkInfoApi23 {
    private static final String TAG = "c";

    /**
     * A null file throws before delegation, because its name is read for the log message.
     */
    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Log.d(TAG, "getApplicationInfo: " + apkFile.getName());
        return ApkInfoApi21.getApplicationInfo(apkFile);
    }

    public static Object getPackageInfo(File apkFile) {
        Log.d(TAG, "getPackageInfo: " + apkFile.getName());
        return ApkInfoApi21.getPackageInfo(apkFile);
    }
}
