/*
 * Shows a spinning loading icon over the camera video that runs while the view is visible and
 * stops across window detachment, resuming on reattach only if it was running.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class CameraLoadingView extends ConstraintLayout {

    private static final String TAG = CameraLoadingView.class.getSimpleName();

    private ObjectAnimator loadingAnimator = null;
    private ImageView iconView = null;
    /**
     * Set on detach when the spin was running, so onAttachedToWindow resumes only a spin that
     * detachment stopped.
     */
    private boolean restartOnAttach = false;

    public CameraLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.camera_video_bg);

        inflate(context, R.layout.view_camera_loading, this);
        iconView = findViewById(R.id.view_icon);

        // One full rotation every 1000 ms, restarting from 0° and repeating without end. No
        // interpolator is set, so the animator's default applies.
        loadingAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f);
        loadingAnimator.setDuration(1000);
        loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needs both the saved flag and current visibility. The flag is cleared either way so a
        // later attach does not reuse it.
        if (restartOnAttach && getVisibility() == VISIBLE) {
            loadingAnimator.start();
        }
        restartOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // isStarted must be read before cancel, since cancel ends the animation and the flag would
        // then always be false.
        restartOnAttach = loadingAnimator.isStarted();
        loadingAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility drives the spin directly: showing starts it and any other value cancels it.
        if (visibility == VISIBLE) {
            loadingAnimator.start();
        } else {
            loadingAnimator.cancel();
        }
    }
}
