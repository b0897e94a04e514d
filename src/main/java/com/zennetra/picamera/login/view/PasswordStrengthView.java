package com.zennetra.picamera.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Shows how strong the typed password is: weak, medium or strong, each in its own colour.
 */
public class PasswordStrengthView extends TextView {

    public PasswordStrengthView(Context context) {
        this(context, null);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWeak() {
        setText(R.string.acct_password_weak);
        setTextColor(Color.rgb(0xD3, 0x2F, 0x2F));
    }

    public void showMedium() {
        setText(R.string.acct_password_medium);
        setTextColor(Color.rgb(0xB2, 0x6A, 0x00));
    }

    public void showStrong() {
        setText(R.string.acct_password_strong);
        setTextColor(Color.rgb(0x2E, 0x7D, 0x32));
    }
}
