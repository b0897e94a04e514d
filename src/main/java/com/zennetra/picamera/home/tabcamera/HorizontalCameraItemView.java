package com.zennetra.picamera.home.tabcamera;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Layout rules of the horizontal group list: devices are split over two rows (the first row takes
 * the odd one), and fewer devices get wider gaps.
 */
public final class HorizontalCameraItemView {

    private HorizontalCameraItemView() {
    }

    public static int getFirstItemCount(int deviceCount) {
        return (deviceCount + 1) / 2;
    }

    public static int getSecondItemCount(int deviceCount) {
        return deviceCount / 2;
    }

    /** The gap after each item in pixels: 16 dp up to four devices, 8 dp beyond. */
    public static int getItemSpacing(int deviceCount) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceCount <= 4 ? 16 : 8,
                Resources.getSystem().getDisplayMetrics());
    }
}
