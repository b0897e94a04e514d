package com.zennetra.picamera.skyhttp;

import android.os.Build;

import com.zennetra.picamera.BuildConfig;

/**
 * Values the HeaderInterceptor sends with every cloud request.
 */
public class HttpConstants {

    /** "brand/model/android release" of this phone. */
    public static final String deviceInfo = Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;

    /** The app identity and version, "package:versionCode". */
    public static String getAppInfo() {
        return "com.xpt.picamera:" + BuildConfig.VERSION_CODE;
    }
}
