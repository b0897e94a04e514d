package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The choice row under the name its callers use: a {@link CheckSettingItemView}.
 */
public class CheckSettingItemView3 extends CheckSettingItemView {
    public CheckSettingItemView3(Context context) {
        this(context, null);
    }

    public CheckSettingItemView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
