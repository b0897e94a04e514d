package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The knob of the rocker: an image that RockerView moves under the finger and shows pressed. */
public class RockerTouchView extends ImageView {
    public RockerTouchView(Context context) {
        super(context);
    }

    public RockerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
