/*
 * Checks whether a package is installed by scanning the package manager's installed list and
 * matching the name case-insensitively.
 */
package com.zennetra.picamera.utils;

import android.content.pm.PackageInfo;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;

import java.util.List;

public final class PackageChecker {

    private static final String TAG = "e";

    public static final String WX_PACKAGE = "com.tencent.mm";

    public static boolean isPackageInstalled(String packageName) {
        List<PackageInfo> packageList = App.getInstance().getPackageManager().getInstalledPackages(0);

        for(int i = 0; i < packageList.size(); ++i) {
            // Every package visited before a match is logged, so a miss logs the whole list.
            Logger.debug(TAG, "installed package:" + packageList.get(i).packageName);
            if(packageList.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }
}
