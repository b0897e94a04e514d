/*
 * Shows a content image over a background image and, while dialing, pulses the background by
 * scaling it from 1 to maxScale in an endless loop. The dialing and on-the-line flags exclude each
 * other: setting either true clears the other. refreshDrawableState then feeds the matching custom
 * state into the center image so its drawable can switch. Measurement leaves room for the
 * background to reach maxScale. In pressed mode a touch opens a window in which setBackgroundScale
 * may scale the background, and release resets it; any other mode treats a release within the
 * touch slop as a click.
 */
package com.zennetra.picamera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

import java.util.Arrays;

public class DialingStateImageView extends ViewGroup {
    private static final String TAG = "DialingStateImageView";
    //最大放大多少倍，2.0->放大两倍
    public static final float DEFAULT_MAX_SCALE = 2.0f;

    //未设置时的默认值
    public static final float DEFAULT_UNSET = -1;

    public static final int ANIMATION_DURATION_MS = 200;
    public static final int DEFAULT_PERCENT = 100;

    private static final int MSG_PRESS_TIMEOUT = 1;
    /**
     * Default mode when the attribute is absent; any other value switches touch handling from
     * background scaling to short-tap clicks.
     */
    private static final int MODE_PRESSED = 0;
    private static final int MSG_RESERVED_ONE = 1;
    private static final int MSG_RESET_SCALE = 2;
    private static final int MSG_RESERVED_THREE = 3;
    //中间放大的背景
    private final int backgroundResId;
    //中间的内容视图
    private final int centerResId;
    private ImageView centerImage;
    private ImageView backgroundImage;
    private AnimatorSet mAnimatorSet;
    private boolean dialing;
    private boolean onTheLine;
    private final int[] DIALING_STATE_SET = {R.attr.state_dialing};
    private final int[] ON_THE_LINE_STATE_SET = {R.attr.state_onTheLine};

    private Rect tempRect;

    /*点击的时候，触摸点，点击效果等 start*/
    private float touchSlopSquared;
    /**
     * Gate read by setBackgroundScale; in pressed mode it is true from ACTION_DOWN until ACTION_UP
     * or ACTION_CANCEL, and setCanScaleBackground can also change it from outside.
     */
    private boolean canScaleBackground;
    private float downX;
    private float downY;
    /**
     * Only used outside pressed mode: armed on ACTION_DOWN, dropped once a move leaves the touch
     * slop, and checked on ACTION_UP before calling performClick.
     */
    private boolean clickPending = false;

    private Handler handler;

    /*点击的时候，触摸点，点击效果等 end*/
    /**
     * 最大放大倍数
     */
    private float maxScale;
    /**
     * 固定尺寸
     */
    private float fixedSize;
    /**
     * 放大效果
     * 0.按下放大背景
     */
    private int scaleMode;

    /**
     * 当前放大的效果值
     */
    private float currentScale;

    private float midScale;
    private float pressStateScale;

    public DialingStateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dialing_state_image, this, true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialingStateImageView);

        // maxScale is both the peak of the pulse and the ratio between this view's size and its
        // children's in onMeasure; the default 2.0 lets the background grow to twice its size.
        maxScale = array.getFloat(R.styleable.DialingStateImageView_dialing4MaxScale, DEFAULT_MAX_SCALE);
        fixedSize = array.getDimension(R.styleable.DialingStateImageView_dialing2FixedSize, DEFAULT_UNSET);
        scaleMode = array.getInt(R.styleable.DialingStateImageView_dialing3ScaleMode, MODE_PRESSED);

        // -1 marks a missing attribute, in which case the drawable from the inflated layout is
        // left as is.
        backgroundResId = array.getResourceId(R.styleable.DialingStateImageView_dialing0Background, -1);
        centerResId = array.getResourceId(R.styleable.DialingStateImageView_dialing1Center, -1);

        array.recycle();

        // The children exist only after the inflate call above attached the layout to this group,
        // so these lookups must follow it.
        centerImage = findViewById(R.id.view_center_image);
        if (centerResId != -1) {
            centerImage.setImageDrawable(getResources().getDrawable(centerResId));
        }

        backgroundImage = findViewById(R.id.view_background);
        if (backgroundResId != -1) {
            backgroundImage.setImageDrawable(getResources().getDrawable(backgroundResId));
        }

        ViewConfiguration configuration = ViewConfiguration.get(context);
        float touchSlop = configuration.getScaledTouchSlop();
        // Squared once here so ACTION_MOVE can compare squared distances without a square root.
        touchSlopSquared = touchSlop * touchSlop;

        handler = new StateHandler();
        // midScale lies one third of the way from 1 to maxScale: with maxScale 2.0 it is 1 + 1/3,
        // about 1.33.
        midScale = 1 + (maxScale - 1) / 3;

        // Must run after backgroundImage is found and maxScale is read, because both animators
        // target that view and end at maxScale.
        setupAnimators();
    }

    private void setupAnimators() {
        //有些view缩放是中心点缩放就不用setPivotX/Y
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(backgroundImage, "scaleX", 1f, maxScale);
        // Each axis goes from 1 to maxScale over 1500 ms and repeats forever in the default
        // restart mode, so every cycle snaps back to 1; the set only stops through cancel.
        scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXAnimator.setDuration(1500L);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also reports its end, so this restores the width scale to
                // 1 whenever the pulse is stopped mid-cycle.
                backgroundImage.setScaleX(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(backgroundImage, "scaleY", 1f, maxScale);
        scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleYAnimator.setDuration(1500L);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundImage.setScaleY(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
    }

    public void startAnimation() {
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    public boolean isCanScaleBackground() {
        return canScaleBackground;
    }

    public void cancelAnimation() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse when dialing is still set on attach, for example after
        // onDetachedFromWindow cancelled it; the isStarted check avoids restarting a running set.
        if (dialing && mAnimatorSet != null && !mAnimatorSet.isStarted()) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates can append a custom attribute, and
        // dialing wins over on-the-line. The merged array also replaces the center image's extra
        // state, since merge is false. With neither flag set, that extra state is cleared with
        // null and a fresh array without the spare slot is returned.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (dialing) {
            Logger.i(TAG, "onCreateDrawableState: " + DIALING_STATE_SET[0]);
            mergeDrawableStates(states, DIALING_STATE_SET);
        } else if (onTheLine) {
            Logger.i(TAG, "onCreateDrawableState: " + ON_THE_LINE_STATE_SET[0]);
            mergeDrawableStates(states, ON_THE_LINE_STATE_SET);
        } else {
            centerImage.setImageState(null, false);
            return super.onCreateDrawableState(extraSpace);
        }
        centerImage.setImageState(states, false);
        return states;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are centered in this view's own size, ignoring l, t, r and b: in a
        // 200-pixel wide view a 100-pixel child spans 50 to 150.
        int w = getWidth();
        int h = getHeight();
        centerImage.layout((w - centerImage.getMeasuredWidth()) / 2, (h - centerImage.getMeasuredHeight()) / 2, (w + centerImage.getMeasuredWidth()) / 2, (h + centerImage.getMeasuredHeight()) / 2);
        backgroundImage.layout((w - backgroundImage.getMeasuredWidth()) / 2, (h - backgroundImage.getMeasuredHeight()) / 2, (w + backgroundImage.getMeasuredWidth()) / 2, (h + backgroundImage.getMeasuredHeight()) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int resultW;
        int resultH;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                Logger.i(TAG, "onMeasure: EXACTLY");
                // With an exact width both children get a square exact size of width over
                // maxScale, e.g. 300 / 2.0 = 150, so the pulsing background still fits the width.
                int size = (int) (widthSize / maxScale);
                int centerMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                centerImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                centerImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                centerImage.measure(centerMeasureSpec, centerMeasureSpec);
                backgroundImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                backgroundImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                backgroundImage.measure(centerMeasureSpec, centerMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                Logger.i(TAG, "onMeasure: AT_MOST");
                // Otherwise the center image measures itself, and this view becomes that size
                // times maxScale: 60 x 60 at 2.0 gives 120 x 120. The background is set to the
                // center's size so its full pulse fills the view.
                measureChild(centerImage, widthMeasureSpec, heightMeasureSpec);
                resultW = (int) (centerImage.getMeasuredWidth() * maxScale);
                resultH = (int) (centerImage.getMeasuredHeight() * maxScale);
                backgroundImage.getLayoutParams().width = centerImage.getMeasuredWidth();
                backgroundImage.getLayoutParams().height = centerImage.getMeasuredHeight();
                measureChild(backgroundImage, widthMeasureSpec, heightMeasureSpec);

                widthSize = resultW;
                heightSize = resultH;
                break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.i(TAG, "onTouchEvent: " + event.getAction());
        final int action = event.getAction();
        float pressure = event.getPressure();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                centerImage.setPressed(true);
                downX = event.getX();
                downY = event.getY();
                if (scaleMode == MODE_PRESSED) {
                    canScaleBackground = true;
                } else {
                    clickPending = true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Distance stays squared to match touchSlopSquared: with a slop of 8 the limit is
                // 64, and a move of 6 by 6 gives 72, which drops the pending click.
                final float scrollX = downX - event.getX();
                final float scrollY = downY - event.getY();
                final float distance = (scrollX * scrollX) + (scrollY * scrollY);
                if (distance > touchSlopSquared) {
                    clickPending = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (scaleMode == MODE_PRESSED) {
                    // The scale reset must come before clearing canScaleBackground, since
                    // setBackgroundScale does nothing once the flag is false.
                    setBackgroundScale(1f);
                    canScaleBackground = false;
                }
                handler.removeMessages(MSG_PRESS_TIMEOUT);
                break;
            case MotionEvent.ACTION_UP:
                centerImage.setPressed(false);
                if (handler.hasMessages(MSG_PRESS_TIMEOUT)) {
                    handler.removeMessages(MSG_PRESS_TIMEOUT);
                }
                // In pressed mode release resets the scale in the same order as cancel; in other
                // modes a click fires only if clickPending survived the moves.
                if (scaleMode == MODE_PRESSED) {
                    handler.sendEmptyMessage(MSG_RESET_SCALE);
                    setBackgroundScale(1f);
                    canScaleBackground = false;
                } else if (clickPending) {
                    Logger.i(TAG, "onTouchEvent: ");
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The value is capped at maxScale but not raised: with 2.0, a request of 3.0 becomes 2.0 and
     * 0.5 passes through. Calls outside a pressed gesture or outside pressed mode are ignored.
     */
    public void setBackgroundScale(float scale) {
        if (canScaleBackground && scaleMode == MODE_PRESSED) {
            currentScale = Math.min(maxScale, scale);
            backgroundImage.setScaleX(currentScale);
            backgroundImage.setScaleY(currentScale);
        }
    }

    public void setCanScaleBackground(boolean canScaleBackground) {
        this.canScaleBackground = canScaleBackground;
    }

    /**
     * 正在拨号 => 背景放大动画
     *
     * @param isDialingState 是否处于拨号状态
     */
    public void setDiaLingState(boolean isDialingState) {
        // Repeating the current value changes nothing, so the pulse is not restarted. The flag is
        // stored before refreshDrawableState because onCreateDrawableState reads it.
        if (dialing != isDialingState) {
            if (isDialingState) {
                startAnimation();
                if (onTheLine) {
                    onTheLine = false;
                }
            } else {
                cancelAnimation();
            }
            dialing = isDialingState;
            refreshDrawableState();
            Logger.i(TAG, "setOnTheLineState: " + Arrays.toString(centerImage.getDrawableState()));
        }
    }

    /**
     * Cancels the pulse in both directions; turning on-the-line on clears dialing so only one
     * custom state is merged.
     */
    public void setOnTheLineState(boolean isOnLineState) {
        if (onTheLine != isOnLineState) {
            onTheLine = isOnLineState;
            cancelAnimation();
            if (onTheLine) {
                if (dialing) {
                    dialing = false;
                }
            }
            refreshDrawableState();
        }
    }

    public interface OnPressStateListener {
        void onPressed(View view);

        void onReleased(View view);
    }

    private class StateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRESS_TIMEOUT:
                    break;
                case MSG_RESET_SCALE:
                    break;
            }
        }
    }
}
