/*
 * Adds a tap-toggled title view on top of the portrait player layout, used for landscape.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CameraLandscapePlayerLayout extends CameraPortraitPlayerLayout {

    protected View titleView = null;

    public CameraLandscapePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    // On touch down: hides the title when touched outside it, shows it again when hidden
    protected void handleTitleTouch(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }

        // With no title set yet, the touch is only logged.
        if (titleView == null) {
            Log.w(tag, "onInterceptTouchEvent titleView: null");
            return;
        }

        if (titleView.getVisibility() == VISIBLE) {
            if (!isTouchInsideView(titleView, event)) {
                titleView.setVisibility(INVISIBLE);
            }
        } else {
            // Showing the title also starts hideControllersTask with autoHideDelayMs. Hiding it
            // starts no timer.
            titleView.setVisibility(VISIBLE);
            hideControllersTask.start(autoHideDelayMs);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When state views are visible, only the title reacts and returning false lets the
        // children still get the touch. Otherwise the parent's intercept logic decides.
        if (hasVisibleStateViews()) {
            handleTitleTouch(event);
        } else {
            return handleInterceptTouchEvent(event);
        }
        return false;
    }
}
