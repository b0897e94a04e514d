package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A setting row that opens something: title, value text, a bubble for news, and an arrow.
 */
public class CommonSettingItemView extends SettingItemBase {
    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }

    public String getRightTitle() {
        return valueView.getText().toString();
    }

    public void showBubble(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }
}
