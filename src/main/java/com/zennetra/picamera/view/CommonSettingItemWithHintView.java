package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A setting row with a hint line under its title and a value text on the right.
 */
public class CommonSettingItemWithHintView extends SettingItemBase {
    public CommonSettingItemWithHintView(Context context) {
        this(context, null);
    }

    public CommonSettingItemWithHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }

    public void setHintText(CharSequence text) {
        setHintTitle(text);
    }
}
