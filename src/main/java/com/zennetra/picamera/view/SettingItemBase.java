package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * The row the setting screens are made of: an optional icon, a main title with an optional hint
 * line under it, a value text on the right, a red dot and a trailing indicator (arrow, check mark
 * or switch, given by the subclass). Layouts set the texts with android:text (title), android:hint
 * (hint line), android:value (right text) and android:icon.
 */
abstract class SettingItemBase extends LinearLayout {
    protected ImageView iconView;
    protected TextView mainTitleView;
    protected TextView hintTitleView;
    protected TextView valueView;
    protected View redDotView;
    protected View indicatorView;

    SettingItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        setPadding(pad, dp(12), pad, dp(12));
        setMinimumHeight(dp(52));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        LayoutParams iconLp = new LayoutParams(dp(24), dp(24));
        iconLp.rightMargin = dp(12);
        addView(iconView, iconLp);

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        mainTitleView = new TextView(context);
        mainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainTitleView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        titles.addView(mainTitleView);
        hintTitleView = new TextView(context);
        hintTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintTitleView.setTextColor(getResources().getColor(R.color.secondTitleTextColor));
        hintTitleView.setVisibility(GONE);
        titles.addView(hintTitleView);
        addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(getResources().getColor(R.color.camera_setting_item_right_text));
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        redDotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDotView.setBackground(dot);
        redDotView.setVisibility(GONE);
        LayoutParams dotLp = new LayoutParams(dp(8), dp(8));
        dotLp.leftMargin = dp(6);
        addView(redDotView, dotLp);

        indicatorView = createIndicator(context);
        if (indicatorView != null) {
            LayoutParams indLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            indLp.leftMargin = dp(8);
            addView(indicatorView, indLp);
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            setMainTitle(a.getString(R.styleable.SettingItemView_android_text));
            setHintTitle(a.getString(R.styleable.SettingItemView_android_hint));
            valueView.setText(a.getString(R.styleable.SettingItemView_android_value));
            int icon = a.getResourceId(R.styleable.SettingItemView_android_icon, 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
                iconView.setVisibility(VISIBLE);
            }
            a.recycle();
        }
    }

    /** The trailing view: an arrow by default. */
    protected View createIndicator(Context context) {
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrow.setTextColor(Color.GRAY);
        return arrow;
    }

    protected int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setMainTitle(CharSequence title) {
        mainTitleView.setText(title);
    }

    public String getMainTitle() {
        return mainTitleView.getText().toString();
    }

    public void setHintTitle(CharSequence hint) {
        hintTitleView.setText(hint);
        hintTitleView.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
        setAlpha(enabled ? 1f : 0.5f);
    }
}
