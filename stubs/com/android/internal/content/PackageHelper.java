// Stand-in for the platform's hidden PackageHelper (moved out of this package on current
// platforms): the installed size of a parsed package, as the sum of its APK files.
package com.android.internal.content;

import android.content.pm.PackageParser;

import java.io.File;

public final class PackageHelper {
    private PackageHelper() {
    }

    public static long calculateInstalledSize(PackageParser.PackageLite pkg, boolean isForwardLocked, String abiOverride) throws java.io.IOException {
        long size = new File(pkg.baseCodePath).length();
        if (pkg.splitCodePaths != null) {
            for (String path : pkg.splitCodePaths) {
                size += new File(path).length();
            }
        }
        return size;
    }
}
