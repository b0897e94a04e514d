/*
 * Parses an APK with the platform PackageParser and returns either its ApplicationInfo or the
 * whole parsed Package, turning parse failures into null.
 */
package com.sky.install.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.util.Log;

import java.io.File;

class ApkInfoApi24 {
    private static final String TAG = ApkInfoApi21.class.getSimpleName();

    /**
     * Parses with no extra flags (0); a PackageParserException is swallowed and yields null, so
     * callers must null-check the result.
     */
    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Log.d(TAG, "getApplicationInfo: " + apkFile.getName());
        PackageParser packageParser = new PackageParser();
        PackageParser.Package pkg = null;
        try {
            pkg = packageParser.parsePackage(apkFile, 0);
            return pkg.applicationInfo;
        } catch (PackageParser.PackageParserException e) {
            return null;
        }
    }

    /**
     * Returns the PackageParser.Package itself, typed as Object, which the getters in
     * ApkInfoDispatcher cast back to read the package name and version.
     */
    public static Object getPackageInfo(File apkFile) {
        Log.d(TAG, "getPackageInfo: " + apkFile.getName());
        PackageParser packageParser = new PackageParser();
        try {
            return packageParser.parsePackage(apkFile, 0);
        } catch (PackageParser.PackageParserException e) {
            return null;
        }
    }
}
