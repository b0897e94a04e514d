package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/** Over the player: the hint that the video plays on mobile data, until the user closes it. */
public class PlayMobileNetworkView extends LinearLayout {
    private boolean userClosed = false;

    public PlayMobileNetworkView(Context context) {
        this(context, null);
    }

    public PlayMobileNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(context);
        textView.setText(R.string.live_mobile_network_hint);
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.live_state_normal);
        closeView.setOnClickListener(v -> {
            userClosed = true;
            setVisibility(GONE);
        });
        addView(textView);
        addView(closeView);
    }

    public boolean isUserClosed() {
        return userClosed;
    }
}
