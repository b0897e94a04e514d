package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Over the player: a spinner while the stream is opened again. */
public class CameraReLoadingView extends FrameLayout {
    public CameraReLoadingView(Context context) {
        this(context, null);
    }

    public CameraReLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
