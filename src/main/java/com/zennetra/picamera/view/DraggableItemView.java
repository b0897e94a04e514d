/*
 * Row layout that adds a button beyond its right edge and reveals it by scrolling its content to
 * the left. While the finger moves, scrollX follows it between 0 and the button width. On release
 * or cancel a Scroller animates to fully open or closed, depending on whether more than half of
 * the button shows, and computeScroll applies that animation frame by frame. A message delayed 800
 * ms calls the long click listener unless the gesture ends first. A release within the touch slop
 * calls performClick while the button is closed.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.home.tabmessage.MessageItemView;

public class DraggableItemView extends ConstraintLayout implements MessageHandler.HandlerCallback {
    private static final String TAG = "DraggableItemView";
    private OnLongClickListener longClickListener;
    private static final int MSG_LONG_PRESS = 1002;
    private float lastTouchX;
    private float downX;

    private int touchSlop;

    /* 划出右侧按钮的滚动 */
    private Scroller scroller;
    private final int LONG_PRESS_DELAY_MS = 800;
    /**
     * Set on every release by the half-width rule, before the snap animation has run.
     */
    private boolean rightButtonOpen = false;
    private TextView rightButton;
    private boolean rightButtonEnabled = true;
    private MessageHandler longPressHandler = new MessageHandler(this);

    public DraggableItemView(Context context) {
        this(context, null);
    }

    public DraggableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DraggableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rightButton = new TextView(context);
        rightButton.setText(context.getString(R.string.delete));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DraggableItemView);
        // When the attribute is absent getDrawable returns null and the color lookup falls back to
        // Color.RED.
        Drawable buttonBkg = typedArray.getDrawable(R.styleable.DraggableItemView_drag0ButtonBackground);
        if (buttonBkg == null) {
            int color = typedArray.getColor(R.styleable.DraggableItemView_drag0ButtonBackground, Color.RED);
            rightButton.setBackgroundColor(color);
        } else {
            rightButton.setBackground(buttonBkg);
        }
        // Without a width attribute the button wraps its text.
        int rightWidth = typedArray.getDimensionPixelSize(R.styleable.DraggableItemView_drag2RightWidth, LayoutParams.WRAP_CONTENT);
        int rightTxColor = typedArray.getColor(R.styleable.DraggableItemView_drag1RightTextColor, Color.WHITE);
        rightButton.setLayoutParams(new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT));
        rightButton.setTextColor(rightTxColor);
        typedArray.recycle();
        addView(rightButton);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * Jumps back to closed without animation and without updating rightButtonOpen.
     */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    public boolean isCanShowRightButton() {
        return rightButtonEnabled;
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing; while the Scroller is active each frame applies its current x
        // and asks for another frame.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            scrollTo(currX, 0);
            postInvalidate();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LONG_PRESS:
                if (longClickListener != null) {
                    longClickListener.onLongClick(this);
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The button sits right after this view's measured width, outside the visible area, so a
        // scrollX equal to its width shows it exactly.
        super.onLayout(changed, l, t, r, b);
        rightButton.layout(getMeasuredWidth()
                , 0, getMeasuredWidth() + rightButton.getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(rightButton, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap lets the finger take over from the current scroll
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = event.getX();
                downX = event.getX();
                longPressHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, LONG_PRESS_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, opening the button: with scrollX 30,
                // dx 20 and a 40-pixel button the result is min(50, 40) = 40. Moving right is
                // floored at 0, and intValue drops fractions.
                float dx = (lastTouchX - event.getX());
                if (rightButtonEnabled) {
                    int scrollX = 0;
                    if (dx > 0) {
                        scrollX = Float.valueOf(Math.min(getScrollX() + dx, rightButton.getWidth())).intValue();
                    } else {
                        scrollX = Float.valueOf(Math.max(getScrollX() + dx, 0)).intValue();
                    }
                    scrollTo(scrollX, 0);
                }
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 只有抬起时才判断点击
                if (action == MotionEvent.ACTION_UP) {
                    // The tap test uses the total distance from the down point, not the per-move
                    // deltas.
                    boolean isMove = Math.abs(event.getX() - downX) < touchSlop ? false : true;
                    if (!isMove && scroller.isFinished()) {
                        float x = event.getX();
                        x += getScrollX();
                        float rx = rightButton.getX();
                        if (rightButtonOpen) {
                            if (x > rx && x < rx) {
                                rightButton.performClick();
                            }
                        } else {
                            performClick();
                        }
                    }
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                }
                float endX = 0;
                // More than half revealed opens: for a 120-pixel button the threshold is 60, so 61
                // snaps open and 60 snaps closed. Cancel goes through the same snap.
                if (getScrollX() > rightButton.getWidth() / 2) {
                    endX = rightButton.getWidth();
                    rightButtonOpen = true;
                } else {
                    endX = 0;
                    rightButtonOpen = false;
                }
                // dd is the distance left for the Scroller, positive when the button is being
                // opened.
                int dd = Float.valueOf(endX - getScrollX()).intValue();
                if (rightButtonEnabled) {
                    // The analytics event is sent only for MessageItemView rows.
                    if (dd > 0) {
                        /* 表示划出了删除按钮 */
                        if (this instanceof MessageItemView) {
                            EventTracker.trackDeleteButtonShown(getContext());
                        }
                    }
                    // Without a duration the Scroller default applies; computeScroll drives the
                    // animation after the invalidate below.
                    scroller.startScroll(getScrollX(), 0, dd, 0);
                }
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                postInvalidate();
                break;
        }
        // Consuming every action keeps the whole gesture, including the moves used for scrolling,
        // on this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCanShowRightButton(boolean canShowRightButton) {
        this.rightButtonEnabled = canShowRightButton;
    }

    /**
     * The listener is kept here rather than passed to View, so long clicks come only from the
     * delayed message.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnRightClickListener(@Nullable final OnClickListener rightClickListener) {
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    // The listener receives this row, not the button that was tapped.
                    rightClickListener.onClick(DraggableItemView.this);
                }
            }
        });
    }

    /**
     * Creates layout params when the button has none; otherwise only the width changes and the
     * height is kept.
     */
    protected void setRightButtonWidth(int rightButtonWidth) {
        LayoutParams lp = (LayoutParams) rightButton.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(rightButtonWidth, LayoutParams.MATCH_PARENT);
        } else {
            lp.width = rightButtonWidth;
        }
        rightButton.setLayoutParams(lp);
    }
}
