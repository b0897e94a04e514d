package com.anythink.core.api;

import android.content.Context;

/** Stand-in for the TopOn ad SDK (no registry serves it): keeps its settings, serves no ads. */
public class ATSDK {
    private static ATPrivacyConfig privacyConfig;
    private static String appId;

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setATPrivacyConfig(ATPrivacyConfig config) {
        privacyConfig = config;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
    }
}
