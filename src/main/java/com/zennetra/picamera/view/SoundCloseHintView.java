package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The hint over a live view that the camera's sound is off; its text highlights the part that
 * opens the sound settings when tapped.
 */
public class SoundCloseHintView extends AppCompatTextView {

    public SoundCloseHintView(Context context) {
        super(context);
    }

    public SoundCloseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
