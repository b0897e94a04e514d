package cn.admobiletop.adsuyi.util;

import android.content.Context;

/** Stand-in for the AdSuyi ad SDK: the package name the SDK reports for the app, which is the app's own. */
public class SuyiPackageStrategy {
    public static String getSuyiPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }
}
