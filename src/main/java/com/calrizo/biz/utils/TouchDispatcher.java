package com.calrizo.biz.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatcher {
    private TouchDispatcher() {
    }

    /**
     * Replays a tap on target: a DOWN at (downX, downY) and an UP at (upX, upY). When the view
     * does not take the events and performClickIfUnhandled is set, its click is performed instead.
     */
    public static boolean dispatchClick(int downX, int downY, int upX, int upY, View target, boolean performClickIfUnhandled) {
        if (target == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, upY, 0);
        boolean handled = target.dispatchTouchEvent(down);
        handled &= target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        if (!handled && performClickIfUnhandled) {
            handled = target.performClick();
        }
        return handled;
    }
}
