package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title of a full-screen player: one line of white text over the video, tappable (back).
 */
public class LandscapeTitleView extends AppCompatTextView {
    public LandscapeTitleView(Context context) {
        this(context, null);
    }

    public LandscapeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setShadowLayer(2f, 0f, 1f, Color.BLACK);
    }
}
