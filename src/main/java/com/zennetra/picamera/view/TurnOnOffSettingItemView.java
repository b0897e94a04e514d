package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.zennetra.picamera.R;

/**
 * An on/off row: title (and hint line) and a switch. A tap on the row flips the switch before the
 * row's click listener runs, so the listener reads the new state (and puts the old one back with
 * setChecked when the camera refuses).
 */
public class TurnOnOffSettingItemView extends SettingItemBase {
    private Switch switchView;

    public TurnOnOffSettingItemView(Context context) {
        this(context, null);
    }

    public TurnOnOffSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            setChecked(a.getBoolean(R.styleable.SettingItemView_android_checked, false));
            a.recycle();
        }
    }

    @Override
    protected View createIndicator(Context context) {
        switchView = new Switch(context);
        switchView.setClickable(false);
        switchView.setFocusable(false);
        return switchView;
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    @Override
    public boolean performClick() {
        setChecked(!isChecked());
        return super.performClick();
    }
}
