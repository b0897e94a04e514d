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
 * A title bar: back on the left, the title (android:text), a text button on the right
 * (android:hint) and a second right button (android:value), all shown as laid out. A screen with
 * an edit mode switches between the normal bar (back, title, clean, second right button) and the
 * edit bar (title and the right text button, e.g. "Done").
 */
public class TitleView extends LinearLayout {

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
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftView = button(context, "\u2039");
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        cleanView = button(context, context.getString(R.string.homeui_title_read_all));
        cleanView.setVisibility(GONE);
        secondRightView = button(context, null);
        rightTextView = button(context, null);
        addView(leftView);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cleanView);
        addView(secondRightView);
        addView(rightTextView);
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

    /** The normal bar, whose right text button belongs to the edit bar. */
    public void showNormalMode() {
        leftView.setVisibility(VISIBLE);
        cleanView.setVisibility(VISIBLE);
        secondRightView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    public void hideNormalMode() {
        leftView.setVisibility(GONE);
        cleanView.setVisibility(GONE);
        secondRightView.setVisibility(GONE);
    }

    public void showEditMode() {
        rightTextView.setVisibility(VISIBLE);
    }

    public void hideEditMode() {
        rightTextView.setVisibility(GONE);
    }
}
