/*
 * Converts between dp and pixels and reports the screen size, all from the application instance's
 * display metrics.
 */
package com.zennetra.picamera.utils;

import android.util.TypedValue;

import com.zennetra.picamera.App;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        // The int cast truncates. At density 1.5, 3dp gives 4.5, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getInstance().getResources().getDisplayMetrics());
    }

    public static float pxToDp(float px) {
        return (float) (px / App.getInstance().getResources().getDisplayMetrics().density);
    }

    public static float getScreenHeight() {
        return App.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
