package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * The two-way voice call button: idle (0), connecting (1) or in a call (2) with its running time.
 */
public class PortraitPhoneCallView extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CALLING = 2;

    private final ImageView iconView;
    private final TextView textView;
    private int state = STATE_IDLE;

    public PortraitPhoneCallView(Context context) {
        this(context, null);
    }

    public PortraitPhoneCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.view_phone_call);   // the presenters' click handlers know it by this id
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_voice_call);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(textView);
        setState(STATE_IDLE);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setSelected(state != STATE_IDLE);
        if (state == STATE_IDLE) {
            textView.setText(R.string.voice_call);
        } else if (state == STATE_CONNECTING) {
            textView.setText(R.string.video_on_call);
        }
    }

    /** The call's running time, shown while in a call. */
    public void setDuration(String duration) {
        if (state == STATE_CALLING) {
            textView.setText(duration);
        }
    }
}
