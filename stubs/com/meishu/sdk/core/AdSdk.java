package com.meishu.sdk.core;

import android.content.Context;

/** Stand-in for the Meishu ad SDK: keeps its settings, serves no ads. */
public class AdSdk {
    private static MSAdConfig config;

    public static void init(Context context, MSAdConfig adConfig) {
        config = adConfig;
    }
}
