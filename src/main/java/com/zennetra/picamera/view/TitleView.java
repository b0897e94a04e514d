package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A title bar with two modes. Normal: back on the left, the title (android:text), a text button on
 * the right (android:hint) and a second right button (android:value). Edit: a clean button.
 */
public class TitleView extends LinearLayout {

    private final LinearLayout normalBar;
    private final LinearLayout editBar;
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightTextView;
    private final TextView secondRightView;
    private final TextView cleanView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        normalBar = new LinearLayout(context);
        normalBar.setGravity(Gravity.CENTER_VERTICAL);
        leftView = button(context, "\u2039");
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        secondRightView = button(context, null);
        rightTextView = button(context, null);
        normalBar.addView(leftView);
        normalBar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        normalBar.addView(secondRightView);
        normalBar.addView(rightTextView);
        addView(normalBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editBar = new LinearLayout(context);
        editBar.setGravity(Gravity.END);
        cleanView = button(context, context.getString(R.string.set1_clear));
        editBar.addView(cleanView);
        editBar.setVisibility(GONE);
        addView(editBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            titleView.setText(a.getString(R.styleable.SettingItemView_android_text));
            rightTextView.setText(a.getString(R.styleable.SettingItemView_android_hint));
            secondRightView.setText(a.getString(R.styleable.SettingItemView_android_value));
            a.recycle();
        }
    }

    private TextView button(Context context, CharSequence text) {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setOnRightTextClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    public void setOnSecondRightClickListener(OnClickListener listener) {
        secondRightView.setOnClickListener(listener);
    }

    public void setOnCleanClickListener(OnClickListener listener) {
        cleanView.setOnClickListener(listener);
    }

    public void showNormalMode() {
        normalBar.setVisibility(VISIBLE);
    }

    public void hideNormalMode() {
        normalBar.setVisibility(GONE);
    }

    public void showEditMode() {
        editBar.setVisibility(VISIBLE);
    }

    public void hideEditMode() {
        editBar.setVisibility(GONE);
    }
}
