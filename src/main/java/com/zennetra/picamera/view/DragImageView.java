/*
 * Shows an image button that the user can drag inside its parent and that hides itself after ten
 * idle seconds. Its place is kept as its center point in percent of the parent's size, so
 * setPercentPosition and onSizeChanged can turn it back into a clamped top-left position with setX
 * and setY. Pressing cancels the pending hide, and release posts it again. A move of 2 pixels or
 * more marks the gesture as a drag, which keeps it from the image view's own click handling. Every
 * ACTION_UP reports the new percentages to the listener.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sky.clientcommon.Logger;

/**
 * 可在父布局内拖动的按钮，显示后一段时间无操作自动隐藏
 */
public class DragImageView extends AppCompatImageView {
    public static final int DEFAULT_HIDE_DELAY_MS = 10000;
    /**
     * 日志标识
     */
    private final String logTag = "AttachButton";
    /**
     * 上一次按下的X坐标
     */
    private float lastRawX;

    private float lastRawY;
    /**
     * 标记是否 已经拖动过
     */
    private boolean dragged = false;

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; scheduleAutoHide posts nothing
     * while it is set.
     */
    private boolean pressed = false;
    /**
     * 父布局宽度
     */
    private int parentWidth = 0;
    /**
     * 父布局高度
     */
    private int parentHeight = 0;
    /**
     * 父布局顶部所在高度
     */
    private int parentTop = 0;
    /**
     * 记录View拖动后所在父布局中的X轴百分比位置
     */
    private int percentX = 0;
    /**
     * Both percentages refer to the view's center, not its corner.
     */
    private int percentY = 0;

    private boolean shown = false;
    private boolean enableShow = true;

    private boolean touchEnabled = true;

    private ClickPositionListener clickPositionListener;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    private void enableTouch(Context context, AttributeSet attrs) {
        touchEnabled = true;
    }

    /**
     * Refreshes the parent's size, or keeps the last cached one if there is no parent. It then
     * turns the percentages into a top-left offset clamped to the parent: with a 1000-pixel parent
     * and a 100-pixel view, 50 percent gives 500 - 50 = 450, and 0 percent gives -50, clamped to
     * 0.
     */
    private void updateTransPosition() {
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            int[] location = new int[2];
            parentView.getLocationInWindow(location);
            parentHeight = parentView.getMeasuredHeight();
            parentWidth = parentView.getMeasuredWidth();
            parentTop = location[1];
        }
        float transX = (float) percentX * parentWidth / 100 - getWidth() / 2;
        float transY = (float) percentY * parentHeight / 100 - getHeight() / 2;
        if (transX < 0) {
            transX = 0;
        } else if (transX > parentWidth - getWidth()) {
            transX = parentWidth - getWidth();
        }
        if (transY < 0) {
            transY = 0;
        } else if (transY > parentHeight - getHeight()) {
            transY = parentHeight - getHeight();
        }
        Logger.i(logTag, String.format("updateTransPosition, mRootMeasuredWidth : %d, mRootMeasuredHeight : %d, getWidth : %d, getHeight : %d",
                parentWidth, parentHeight, getWidth(), getHeight()));
        Logger.i(logTag, String.format("updateTransPosition, XPercentage : %d, YPercentage : %d, transX : %f, transY : %f",
                percentX, percentY, transX, transY));
        setX(transX);
        setY(transY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reporting every event as handled keeps the rest of the gesture coming to this view even
        // when onTouchEvent returns false.
        super.dispatchTouchEvent(event);
        return true;
    }

    public void hideView() {
        removeCallbacks(hideRunnable);
        shown = false;
        setVisibility(GONE);
    }

    public boolean isEnableShow() {
        return enableShow;
    }

    public boolean isViewShowing() {
        return shown;
    }

    public void showView() {
        Logger.d(logTag, "showView");
        if (enableShow) {
            shown = true;
            setVisibility(VISIBLE);
            scheduleAutoHide();
        }
    }

    /**
     * Kept as one instance so removeCallbacks can find the hide that postDelayed queued.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

    /**
     * Removing first leaves at most one pending hide; while pressed none is posted, and ACTION_UP
     * or ACTION_CANCEL calls this again.
     */
    public void scheduleAutoHide() {
        removeCallbacks(hideRunnable);
        if (!pressed) {
            postDelayed(hideRunnable, DEFAULT_HIDE_DELAY_MS);
        }
    }

    public void setPercentPosition(int xPercentage, int yPercentage) {
        percentX = xPercentage;
        percentY = yPercentage;
        // While hidden the percentages are only stored and take effect on a later
        // updateTransPosition, such as from onSizeChanged.
        if (shown) {
            updateTransPosition();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts as a possible click; once a move sets dragged, the
                    // method returns true without calling super, so the image view never sees that
                    // gesture's ACTION_UP and no click fires.
                    dragged = false;
                    pressed = true;
                    lastRawX = currentX;
                    lastRawY = currentY;
                    removeCallbacks(hideRunnable);
                    // Parent size and window top are cached at the start of each gesture for the
                    // bounds checks of the moves.
                    ViewGroup parentView = (ViewGroup) getParent();
                    if (parentView != null) {
                        int[] location = new int[2];
                        parentView.getLocationInWindow(location);
                        parentHeight = parentView.getMeasuredHeight();
                        parentWidth = parentView.getMeasuredWidth();
                        parentTop = location[1];
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves whose raw point falls outside the parent's range are skipped without
                    // updating lastRawX and lastRawY, so the next accepted move carries the whole
                    // distance since the last accepted point.
                    if (currentX >= 0 && currentX <= parentWidth
                            && currentY >= parentTop
                            && currentY <= (parentTop + parentHeight)) {

                        //触点移动的距离
                        float dx = currentX - lastRawX;
                        float dy = currentY - lastRawY;

                        //过滤噪声,判断是否是拖动
                        if (!dragged) {
                            // Once a move reaches 2 pixels the gesture stays a drag until the next
                            // ACTION_DOWN. Smaller moves, such as 1 by 1 at about 1.41 pixels,
                            // still shift the view.
                            if (Math.sqrt((dx) * (dx) + (dy) * (dy)) < 2) {
                                dragged = false;
                            } else {
                                dragged = true;
                            }
                        }
                        //获取当前view的横纵坐标
                        float currentViewX = getX();
                        float currentViewY = getY();
                        //记录触点移动后view 新的横纵坐标
                        float newViewX = currentViewX + dx;
                        float newViewY = currentViewY + dy;

                        float maxX = parentWidth - getWidth();
                        float maxY = parentHeight - getHeight();

                        //判断是否超出父布局边界
                        if (newViewX < 0) {
                            newViewX = 0;
                        } else if (newViewX > maxX) {
                            newViewX = maxX;
                        }
                        if (newViewY < 0) {
                            newViewY = 0;
                        } else if (newViewY > maxY) {
                            newViewY = maxY;
                        }

                        //更新view的坐标
                        setX(newViewX);
                        setY(newViewY);

                        //记录上一次的坐标
                        lastRawX = currentX;
                        lastRawY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    scheduleAutoHide();
                    // The center's new place becomes percent of the parent: x 450 with width 100
                    // in a 1000-pixel parent gives (450 + 50) / 1000 * 100 = 50, and the cast
                    // drops fractions.
                    percentX = (int) ((getX() + getWidth() / 2) / parentWidth * 100f);
                    percentY = (int) ((getY() + getHeight() / 2) / parentHeight * 100f);
                    if (clickPositionListener != null) {
                        clickPositionListener.onClickPosition(percentX, percentY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    scheduleAutoHide();
                    break;
                default:
            }
        }
        // 如果拖动过则终止事件
        return !dragged ? super.onTouchEvent(event) : dragged;
    }

    public void setClickPositionListener(ClickPositionListener clickPositionListener) {
        this.clickPositionListener = clickPositionListener;
    }

    /**
     * Disabling hides a shown view at once; enabling does not show it, since that takes a call to
     * showView.
     */
    public void setEnableShow(boolean enableShow) {
        Logger.i(logTag, "setEnableShow, enableShow : " + enableShow);
        this.enableShow = enableShow;
        if (!this.enableShow) {
            if (shown) {
                hideView();
            }
        }
    }

    public interface ClickPositionListener {
        void onClickPosition(int percentX, int percentY);
    }
}
