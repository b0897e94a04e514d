/*
 * Shows a loading overlay whose icon spins while the view is visible: setVisibility starts or
 * cancels a looping rotation animator before passing the visibility on, and detaching from the
 * window cancels it. On small screens the whole overlay is drawn at half scale.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;
import com.zennetra.picamera.utils.AppConstants;

public class SeekLoadingView extends FrameLayout implements SmallScreenAdaptable {

    private final static String TAG = SeekLoadingView.class.getSimpleName();

    private ObjectAnimator spinAnimator = null;
    private ImageView iconView = null;

    public SeekLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.login_loading_bg);
        inflate(context, R.layout.view_seek_loading, this);

        iconView = findViewById(R.id.view_icon);

        // One linear turn every 2000 ms, repeated indefinitely, so the spin runs until it is
        // cancelled.
        spinAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0f, 360f);
        spinAnimator.setDuration(2000);
        spinAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void startSpin() {
        // The guard avoids restarting from 0 degrees when VISIBLE is set again while already
        // spinning.
        if (!spinAnimator.isRunning()) {
            spinAnimator.start();
        }
    }

    private void stopSpin() {
        spinAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching does not restart the spin; it resumes only through setVisibility(VISIBLE).
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the detach completes so the animator stops updating a view that is
        // leaving the window.
        stopSpin();
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnSmallScreen(boolean onSmallScreen) {
        // Halves the drawn size on small screens without changing the measured layout size.
        float scale = !onSmallScreen ? 1f : 0.5f;

        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animator state changes before super.setVisibility, so any non-visible value
        // (INVISIBLE or GONE) stops the spin.
        if (visibility == View.VISIBLE) {
            startSpin();
        } else {
            stopSpin();
        }
        super.setVisibility(visibility);
    }
}
