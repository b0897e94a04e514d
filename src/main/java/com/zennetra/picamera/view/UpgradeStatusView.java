package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The state of a firmware upgrade: an image (checking, done, failed) and a line of text.
 */
public class UpgradeStatusView extends LinearLayout {

    private final ImageView imageView;
    private final TextView hintView;

    public UpgradeStatusView(Context context) {
        this(context, null);
    }

    public UpgradeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStatusImageView(int resId) {
        imageView.setImageResource(resId);
    }

    public void setStatusHintView(CharSequence text) {
        hintView.setText(text);
    }
}
