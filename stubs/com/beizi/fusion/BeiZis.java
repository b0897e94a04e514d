package com.beizi.fusion;

import android.content.Context;

/** Stand-in for the Beizi ad SDK (no registry serves it): keeps its settings, serves no ads. */
public class BeiZis {
    private static String appId;

    public static void init(Context context, String id, BeiZiCustomController controller, String oaid) {
        appId = id;
    }
}
