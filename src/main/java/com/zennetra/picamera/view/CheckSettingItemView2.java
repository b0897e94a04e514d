package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The choice row under the name its callers use: a {@link CheckSettingItemView}.
 */
public class CheckSettingItemView2 extends CheckSettingItemView {
    public CheckSettingItemView2(Context context) {
        this(context, null);
    }

    public CheckSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
