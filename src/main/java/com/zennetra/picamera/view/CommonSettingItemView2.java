package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A setting row that picks one option: title, the chosen option's text, and an arrow.
 */
public class CommonSettingItemView2 extends SettingItemBase {
    public CommonSettingItemView2(Context context) {
        this(context, null);
    }

    public CommonSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptionText(CharSequence text) {
        valueView.setText(text);
    }

    public String getOptionText() {
        return valueView.getText().toString();
    }

    public void setRedDotVisible(boolean visible) {
        redDotView.setVisibility(visible ? VISIBLE : GONE);
    }
}
