package com.calrizo.utils;

import android.content.res.Resources;

public final class CalrizoDisplayUtil {
    private CalrizoDisplayUtil() {
    }

    /** dp to px with the screen's density, rounded. */
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
