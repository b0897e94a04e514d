package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that tells a listener when its visibility changes (for example to move the views
 * laid out against it).
 */
public class ImageExView extends AppCompatImageView {
    private OnImageVisibilityListener listener;

    public ImageExView(Context context) {
        this(context, null);
    }

    public ImageExView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnImageVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        super.setVisibility(visibility);
        if (old != visibility && listener != null) {
            listener.onVisibilityChanged(this, visibility);
        }
    }

    public interface OnImageVisibilityListener {
        void onVisibilityChanged(@NonNull View view, int visibility);
    }
}
