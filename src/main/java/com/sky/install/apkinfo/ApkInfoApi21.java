package com.sky.install.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.util.Log;

import java.io.File;

/** API 21-23: PackageParser.parsePackage(File, flags), as on 24. Null when parsing fails. */
class ApkInfoApi21 {
    private static final String TAG = "b";

    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Object pkg = getPackageInfo(apkFile);
        return pkg == null ? null : ((PackageParser.Package) pkg).applicationInfo;
    }

    public static Object getPackageInfo(File apkFile) {
        Log.d(TAG, "getPackageInfo: " + apkFile.getName());
        try {
            return new PackageParser().parsePackage(apkFile, 0);
        } catch (PackageParser.PackageParserException e) {
            return null;
        }
    }
}
