package com.zennetra.picamera.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * Shown when the server refuses a verification code for a while: counts down the given time,
 * then hides itself.
 */
public class LoginLimitView extends AppCompatTextView {
    private CountDownTimer timer;

    public LoginLimitView(Context context) {
        this(context, null);
    }

    public LoginLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void showLimit(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        setVisibility(View.VISIBLE);
        setText(getContext().getString(R.string.login_limit_wait, Math.max(0, millis / 1000)));
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                setText(getContext().getString(R.string.login_limit_wait, (left + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }
}
