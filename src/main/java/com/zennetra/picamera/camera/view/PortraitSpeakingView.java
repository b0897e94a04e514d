package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/** The push-to-talk button: idle (0) or speaking while held (1). */
public class PortraitSpeakingView extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;

    private final TextView textView;

    public PortraitSpeakingView(Context context) {
        this(context, null);
    }

    public PortraitSpeakingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_microphone);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(textView);
        setState(STATE_IDLE);
    }

    public void setState(int state) {
        boolean speaking = state == STATE_SPEAKING;
        setSelected(speaking);
        textView.setText(speaking ? R.string.live_talking : R.string.live_hold_to_talk);
    }
}
