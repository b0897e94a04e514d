/*
 * Looks up a raw resource ID by name in the app's own package.
 */
package com.zennetra.picamera.utils;

import android.content.Context;

import com.sky.clientcommon.Logger;

public class ResourceUtils {

    private static final String TAG = "f0";

    public static int getRawResourceId(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // getIdentifier returns 0 when the name is not found. The 0 is still returned, so callers
        // must check for it.
        if (resourceId == 0) {
            Logger.error(TAG, "resource R.raw." + name + " not found");
        }
        return resourceId;
    }
}
