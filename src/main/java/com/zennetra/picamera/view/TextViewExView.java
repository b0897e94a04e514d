package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that tells a listener when its visibility changes (for example to close a selector
 * opened from it).
 */
public class TextViewExView extends AppCompatTextView {
    private OnVisibilityChangedListener listener;

    public TextViewExView(Context context) {
        this(context, null);
    }

    public TextViewExView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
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

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(@NonNull View view, int visibility);
    }
}
