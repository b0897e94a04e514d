/*
 * Routes APK parsing to a helper chosen by SDK level, then reads fields from the parsed package
 * object. The two lookup methods test Build.VERSION.SDK_INT from newest to oldest, so the first
 * matching threshold wins; below API 19 they log and return null. The getters take the Object from
 * getPackageInfo and read packageName, mVersionCode or mVersionName only when it is a
 * PackageParser.Package; null or any other type gives a sentinel and a warning. Callers typically
 * call getPackageInfo once and pass its result to one or more getters.
 */
package com.sky.install.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class ApkInfoDispatcher {
    private static final String TAG = "e";

    /**
     * Example: on API 23 the N check fails and the M check passes, so ApkInfoApi23 handles it; on
     * API 18 every branch fails and null is returned.
     */
    public static ApplicationInfo getApplicationInfo(File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ApkInfoApi24.getApplicationInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ApkInfoApi23.getApplicationInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApkInfoApi21.getApplicationInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return ApkInfoApi19.getApplicationInfo(apkFile);
        } else {
            Log.d(TAG, "getApplicationInfo not support android level less than 19, current sdk level: " +Build.VERSION.SDK_INT);
        }
        return null;
    }

    public static Object getPackageInfo(File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ApkInfoApi24.getPackageInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ApkInfoApi23.getPackageInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApkInfoApi21.getPackageInfo(apkFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return ApkInfoApi19.getPackageInfo(apkFile);
        } else {
            Log.d(TAG, "getPackageInfo not support android level less than 19, current sdk level: " + Build.VERSION.SDK_INT);
        }
        return null;
    }

    /**
     * Returns "" both for null and for an unrecognized type, so the return value alone cannot tell
     * these cases apart.
     */
    public static String getPackageName(Object objPackage) {
        if (objPackage == null) {
            Log.w(TAG, "getPackageName objPackage: null");
            return "";
        }
        if (objPackage instanceof PackageParser.Package) {
            return ((PackageParser.Package) objPackage).packageName;
        } else {
            Log.w(TAG, "getPackageName objPackage not instanceof PackageParser.Package");
        }
        return "";
    }

    /**
     * -1 marks failure and is returned for null input and for any object that is not a
     * PackageParser.Package.
     */
    public static int getVersionCode(Object objPackage) {
        if (objPackage == null) {
            Log.w(TAG, "getVersionCode objPackage: null");
            return -1;
        }
        if (objPackage instanceof PackageParser.Package) {
            return ((PackageParser.Package) objPackage).mVersionCode;
        } else {
            Log.w(TAG, "getVersionCode objPackage not instanceof PackageParser.Package");
        }
        return -1;
    }

    public static String getVersionName(Object objPackage) {
        if (objPackage == null) {
            Log.w(TAG, "getVersionName objPackage: null");
            return "";
        }
        if (objPackage instanceof PackageParser.Package) {
            return ((PackageParser.Package) objPackage).mVersionName;
        } else {
            Log.w(TAG, "getVersionName objPackage not instanceof PackageParser.Package");
        }
        return "";
    }
}
