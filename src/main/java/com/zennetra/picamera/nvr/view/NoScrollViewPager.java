package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.zennetra.picamera.nvr.TouchDispatchHelper;

/**
 * A ViewPager whose paging can be switched off (setCanScroll), blocked in one direction, or left
 * to a zoomed video: while the TouchDispatchHelper's texture can still pan that way, or a floating
 * view is being dragged, the pager does not take the gesture.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean disableLeftSlide;
    private boolean disableRightSlide;
    private boolean supportDragFloatView;
    private TouchDispatchHelper touchDispatchHelper;
    private float downX;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    /** Blocks the swipe that shows the page on the left (finger moving right). */
    public void setDisableLeftSlide(boolean disable) {
        disableLeftSlide = disable;
    }

    /** Blocks the swipe that shows the page on the right (finger moving left). */
    public void setDisableRightSlide(boolean disable) {
        disableRightSlide = disable;
    }

    public void setSupportDragFloatView(boolean support) {
        supportDragFloatView = support;
    }

    public void setTouchDispatchHelper(TouchDispatchHelper helper) {
        touchDispatchHelper = helper;
    }

    private boolean blocked(MotionEvent ev) {
        if (!canScroll || supportDragFloatView) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        float dx = ev.getX() - downX;
        if (dx > 0) {
            return disableLeftSlide || (touchDispatchHelper != null && touchDispatchHelper.canDragLeft());
        } else if (dx < 0) {
            return disableRightSlide || (touchDispatchHelper != null && touchDispatchHelper.canDragRight());
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (blocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blocked(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Told when a tile allows or stops paging (e.g. while its video is zoomed).
     */
    public interface ScrollAbilityListener {
        void onScrollAbilityChanged(boolean canScroll);
    }
}
