package com.zennetra.picamera.wxqrcode;

import android.content.Context;

import com.sky.clientcommon.Logger;

/**
 * Prepares the WeChat QR-code sign-in at launch. The WeChat SDK is not part of this build (no
 * WeChat app id is configured), so it only records that sign-in by QR code is unavailable.
 */
public class WxQrCodeInitializer {
    private static final String TAG = "WxQrCodeInitializer";
    private static volatile boolean available;

    public static void init(Context context) {
        available = false;
        Logger.i(TAG, "WeChat QR-code sign-in not available in this build");
    }

    public static boolean isAvailable() {
        return available;
    }
}
