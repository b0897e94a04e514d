package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A choice row: title (and hint line); a check mark shows while the row is selected.
 */
public class CheckSettingItemView3 extends SettingItemBase {
    public CheckSettingItemView3(Context context) {
        this(context, null);
    }

    public CheckSettingItemView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateCheckMark();
    }

    @Override
    protected View createIndicator(Context context) {
        TextView check = new TextView(context);
        check.setText("\u2713");
        check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        check.setTextColor(Color.parseColor("#1E88E5"));
        return check;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateCheckMark();
    }

    private void updateCheckMark() {
        if (indicatorView != null) {
            indicatorView.setVisibility(isSelected() ? VISIBLE : INVISIBLE);
        }
    }
}
