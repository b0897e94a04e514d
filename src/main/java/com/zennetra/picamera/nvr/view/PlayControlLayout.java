package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.view.BasePlayerLayout;

import java.util.ArrayList;

/**
 * The control overlay of an NVR tile in landscape: the player layout's show-on-tap, auto-hide
 * controllers, whose set the tile rebuilds when its window type changes (resetControllerViews),
 * and which can be told to ignore taps for a while (setIgnoreEvent).
 */
public class PlayControlLayout extends BasePlayerLayout {

    private boolean ignoreEvent;

    public PlayControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreEvent(boolean ignore) {
        ignoreEvent = ignore;
    }

    /** Unregisters every controller view, before the tile registers the ones it shows. */
    public void resetControllerViews() {
        for (View view : new ArrayList<>(controllerViews)) {
            unregisterControllerView(view);
        }
    }

    public void hideControllerViews() {
        hideControllers();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !ignoreEvent && super.onInterceptTouchEvent(ev);
    }
}
