package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * An action entry: an icon over a short title (android:icon and android:text in layouts). Its
 * selected and enabled states pass to the icon, so state-list drawables change with them.
 */
public class EntryView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;

    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        iconView = new ImageView(context);
        iconView.setDuplicateParentStateEnabled(true);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        titleView.setDuplicateParentStateEnabled(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            titleView.setText(a.getString(R.styleable.SettingItemView_android_text));
            int icon = a.getResourceId(R.styleable.SettingItemView_android_icon, 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            a.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
