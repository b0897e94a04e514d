package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The talk panel of the portrait live view: either the push-to-talk button or the two-way voice
 * call button, switched by the talk mode.
 */
public class PortraitPhoneTalkLayout extends FrameLayout {
    private final PortraitPhoneCallView phoneCallView;
    private final PortraitSpeakingView speakingView;
    private boolean phoneCallMode = false;

    public PortraitPhoneTalkLayout(Context context) {
        this(context, null);
    }

    public PortraitPhoneTalkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        phoneCallView = new PortraitPhoneCallView(context);
        speakingView = new PortraitSpeakingView(context);
        addView(phoneCallView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(speakingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        switchToSpeak();
    }

    public PortraitPhoneCallView getPhoneCallView() {
        return phoneCallView;
    }

    public PortraitSpeakingView getSpeakingView() {
        return speakingView;
    }

    public boolean isPhoneCallMode() {
        return phoneCallMode;
    }

    public void switchToPhoneCall() {
        phoneCallMode = true;
        phoneCallView.setVisibility(VISIBLE);
        speakingView.setVisibility(GONE);
    }

    public void switchToSpeak() {
        phoneCallMode = false;
        phoneCallView.setVisibility(GONE);
        speakingView.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        phoneCallView.setEnabled(enabled);
        speakingView.setEnabled(enabled);
    }
}
