package com.sky.install.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * API 19-20: the parser of that platform, new PackageParser(path).parsePackage(file, path,
 * metrics, flags), reached by reflection since later platforms dropped it. Null when it fails.
 */
class ApkInfoApi19 {
    private static final String TAG = "a";

    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Object pkg = getPackageInfo(apkFile);
        return pkg == null ? null : ((PackageParser.Package) pkg).applicationInfo;
    }

    public static Object getPackageInfo(File apkFile) {
        String path = apkFile.getAbsolutePath();
        try {
            Object parser = PackageParser.class.getConstructor(String.class).newInstance(path);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            return PackageParser.class.getMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class)
                    .invoke(parser, apkFile, path, metrics, 0);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "getPackageInfo failed: " + e);
            return null;
        }
    }
}
