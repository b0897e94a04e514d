package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off row under the name its callers use: a {@link TurnOnOffSettingItemView}.
 */
public class TurnOnOffSettingItemView2 extends TurnOnOffSettingItemView {
    public TurnOnOffSettingItemView2(Context context) {
        this(context, null);
    }

    public TurnOnOffSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
