package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The landscape grid of four NVR tiles with its overlay controls: a tap on the grid shows or
 * hides the controls (registered controller views and auto-hide views), which hide again by
 * themselves after AUTO_HIDE_MS. Taps on ignored views, or any tap while events are ignored, leave
 * the controls as they are; other touches go to the player-layer listener.
 */
public class NVRFourPlayerLayout extends ConstraintLayout {
    private static final long AUTO_HIDE_MS = 4500;

    private final List<View> controllerViews = new ArrayList<>();
    private final List<View> autoHideViews = new ArrayList<>();
    private final List<View> ignoredTouchViews = new ArrayList<>();
    private OnTouchListener playerLayerListener;
    private boolean ignoreEvent;
    private boolean controlsShown = true;
    private float downX;
    private float downY;
    private final int touchSlop;
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    public NVRFourPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void registerControllerView(View view) {
        if (!controllerViews.contains(view)) {
            controllerViews.add(view);
        }
        view.setVisibility(controlsShown ? VISIBLE : INVISIBLE);
    }

    public void unregisterControllerView(View view) {
        controllerViews.remove(view);
    }

    public void addAutoHideView(View view) {
        if (view != null && !autoHideViews.contains(view)) {
            autoHideViews.add(view);
        }
    }

    public void removeAutoHideView(View view) {
        autoHideViews.remove(view);
    }

    public void addIgnoredTouchView(View view) {
        if (view != null && !ignoredTouchViews.contains(view)) {
            ignoredTouchViews.add(view);
        }
    }

    public void removeIgnoredTouchView(View view) {
        ignoredTouchViews.remove(view);
    }

    public void setIgnoreEvent(boolean ignore) {
        ignoreEvent = ignore;
    }

    public void setPlayerLayerOnTouchListener(OnTouchListener listener) {
        playerLayerListener = listener;
    }

    /** Shows the controls again and restarts their auto-hide. */
    public void reset() {
        showControls(true);
    }

    private void showControls(boolean show) {
        controlsShown = show;
        removeCallbacks(autoHide);
        for (View v : controllerViews) {
            v.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        for (View v : autoHideViews) {
            v.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        if (show) {
            postDelayed(autoHide, AUTO_HIDE_MS);
        }
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredTouchViews) {
            if (v.getVisibility() == VISIBLE && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(autoHide);
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop;
                if (tap && !ignoreEvent && !onIgnoredView(ev)) {
                    showControls(!controlsShown);
                } else if (controlsShown) {
                    postDelayed(autoHide, AUTO_HIDE_MS);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (controlsShown) {
                    postDelayed(autoHide, AUTO_HIDE_MS);
                }
                break;
            default:
                break;
        }
        if (playerLayerListener != null && playerLayerListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoHide);
    }
}
