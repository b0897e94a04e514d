package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * The heights of the phone's status and navigation bars, read from the system's dimensions.
 */
public class SystemBarInfo {
    private final Activity activity;
    private int statusBarHeight;
    private int navigationBarHeight;

    public SystemBarInfo(Activity activity) {
        this.activity = activity;
    }

    public SystemBarInfo measure() {
        Resources res = activity.getResources();
        statusBarHeight = dimen(res, "status_bar_height");
        navigationBarHeight = dimen(res, "navigation_bar_height");
        return this;
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }
}
