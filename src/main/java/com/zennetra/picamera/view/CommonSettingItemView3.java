package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An information row: title and a right-hand text; the arrow shows only where the row opens
 * something.
 */
public class CommonSettingItemView3 extends SettingItemBase {
    public CommonSettingItemView3(Context context) {
        this(context, null);
    }

    public CommonSettingItemView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightTitle(CharSequence text) {
        valueView.setText(text);
    }

    public String getRightTitle() {
        return valueView.getText().toString();
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowRedDot(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightTitleViewColor(int colorRes) {
        valueView.setTextColor(getResources().getColor(colorRes));
    }
}
