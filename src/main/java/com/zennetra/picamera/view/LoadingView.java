package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A full-cover busy overlay: a spinner and a hint text over a dim background. While visible it
 * swallows touches so the screen below can't be used.
 */
public class LoadingView extends FrameLayout {
    private TextView hintView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        if (hintView != null) {
            return;
        }
        setBackgroundColor(Color.parseColor("#66000000"));
        setClickable(true);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(getContext()));
        hintView = new TextView(getContext());
        hintView.setTextColor(Color.WHITE);
        hintView.setText(R.string.loading);
        box.addView(hintView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    public void setHint(int resId) {
        hintView.setText(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getVisibility() == VISIBLE;
    }
}
