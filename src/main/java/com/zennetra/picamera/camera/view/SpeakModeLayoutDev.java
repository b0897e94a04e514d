/*
 * Two-item switcher that keeps one child centred at full size and the other shrunk and faded at a
 * side anchor, and swaps them on tap, drag or call. onMeasure sizes both children to the selected
 * item size and recomputes the anchors. onLayout uses selectedIndex to choose which child sits in
 * the centre. Taps reach onInterceptTouchEvent and onTouchEvent and only count inside the side
 * item's widened area. Drags arrive through onDrag and onMoveUp, which move both views together
 * and snap them on release. Anchors, item sizes and selectedIndex are inherited from
 * SwitcherLayoutBase; changes are reported through OnSelectedChangeListener, and lockEvents
 * freezes switching.
 */
package com.zennetra.picamera.camera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class SpeakModeLayoutDev extends SwitcherLayoutBase implements
        DialingSwitcherLayout.OnSwitchListener {

    private static final String TAG = SpeakModeLayoutDev.class.getSimpleName();

    /**
     * Alpha of the unselected item. Dragging interpolates each view's alpha between this value and
     * 1.
     */
    public static final float SECONDARY_ALPHA = 0.6f;

    /**
     * primaryAnimator is non-null from setSelectedPosition until animatorListener's end callback
     * clears it. While it is set, onInterceptTouchEvent takes every touch.
     */
    private AnimatorSet primaryAnimator = null,
            secondaryAnimator = null;
    private Paint paint = new Paint();

    //inner Listener Callback
    private OnSelectedChangeListener listener = null;

    /**
     * Down point of the current gesture, used by onTouchEvent to require that a tap both start and
     * end inside the side item's area.
     */
    private float downY, downX;

    public SpeakModeLayoutDev(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Scaled children may draw outside the padding. Disabling event splitting keeps all
        // pointers of a gesture going to a single target.
        setClipToPadding(false);
        paint.setColor(Color.parseColor("#ff0000"));
        setMotionEventSplittingEnabled(false);
    }

    /**
     * Single rectangle reused for every hit test; each handler resets it before use.
     */
    private RectF touchArea = new RectF();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        // When locked, touches inside the centre column pass through to the selected child. All
        // other touches are intercepted, and onTouchEvent then swallows them.
        if (eventLocked) {
            touchArea.set(centerAnchor - itemSelectedWidth / 2,
                    getPaddingTop(),
                    centerAnchor + itemSelectedWidth / 2,
                    getHeight() - getPaddingBottom());
            Logger.debug(TAG, "contains: " + touchArea.contains(x, y));
            return !touchArea.contains(x, y);
        }
        // While a tap-triggered switch is animating, and until its end callback runs, every touch
        // is taken from the children.
        if (primaryAnimator != null) {
            return true;
        } else {
            // The hit area is the side item's scaled width centred on its anchor, widened by
            // lazydimen_40 on each side, over the padded height. Example: rightAnchor 600,
            // itemWidth 100, extra 40 gives x from 510 to 690.
            if (getChildCount() > 1) {
                int secondRect = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
                if (selectedIndex == 0) {
                    touchArea.set(rightAnchor - itemWidth / 2 - secondRect,
                            getPaddingTop(),
                            rightAnchor + itemWidth / 2 + secondRect,
                            getHeight() - getPaddingBottom());
                } else {
                    touchArea.set(leftAnchor - itemWidth / 2 - secondRect,
                            getPaddingTop(),
                            leftAnchor + itemWidth / 2 + secondRect,
                            getHeight() - getPaddingBottom());
                }
                // Only touches in that area are redirected to onTouchEvent; all others reach the
                // children normally.
                return touchArea.contains(x, y);
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // Children are vertically centred at the selected height inside the padded box.
        final int top = getPaddingTop() + ((getHeight() - itemSelectedHeight) / 2),
                bottom = top + itemSelectedHeight;

        // Every child is first placed in the centre at full size, with scale and alpha reset. This
        // clears leftovers from drags and animations before the side item is placed.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int left = centerAnchor - itemSelectedWidth / 2;
            int right = centerAnchor + itemSelectedWidth / 2;
            child.layout(left, top, right, bottom);
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setX(centerAnchor - itemSelectedWidth / 2f);
            child.setAlpha(1f);
        }

        // Before item sizes are known, the side placement would divide by zero, so it is skipped.
        if (itemSelectedWidth == 0 && itemSelectedHeight == 0) {
            Log.w(TAG, "onLayout itemSelectedWidth: " + itemSelectedWidth
                    + ", itemSelectedHeight: " + itemSelectedHeight);
            return;
        }

        Logger.debug(TAG, "selectedIndex: " + selectedIndex + ", leftAnchor: " + leftAnchor
                + ", centerAnchor: " + centerAnchor + ", rightAnchor: " + rightAnchor);
        if (childCount > 1) {
            // selectedIndex 0 sends child 1 to the right anchor; any other value sends child 0 to
            // the left anchor.
            if (selectedIndex == 0) {
                View child = getChildAt(1);
                Logger.debug(TAG, "child. x: " + child.getX() + ", y: " + child.getY());
                child.setPivotX(child.getWidth() / 2f);
                child.setPivotY(child.getHeight() / 2f);
                // The pivot is the view's centre, so x = anchor − itemSelectedWidth/2 keeps the
                // shrunken view centred on the anchor. Example: itemWidth 100 and
                // itemSelectedWidth 200 give scale 0.5, and anchor 600 gives x 500 with visible
                // bounds 550 to 650.
                child.setScaleX(itemWidth * 1.0f / itemSelectedWidth);
                child.setScaleY(itemHeight * 1.0f / itemSelectedHeight);
                child.setX(rightAnchor - itemSelectedWidth / 2f);
                child.setAlpha(SECONDARY_ALPHA);
                Logger.debug(TAG, "##child. x: " + child.getX() + ", y: " + child.getY()
                        + ", the setX: " + (rightAnchor - itemSelectedWidth / 2));
            } else {
                View child = getChildAt(0);
                child.setPivotX(child.getWidth() / 2f);
                child.setPivotY(child.getHeight() / 2f);
                child.setScaleX(itemWidth * 1.0f / itemSelectedWidth);
                child.setScaleY(itemHeight * 1.0f / itemSelectedHeight);
                child.setX(leftAnchor - itemSelectedWidth / 2f);
                child.setAlpha(SECONDARY_ALPHA);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the selected item size only for an UNSPECIFIED spec; otherwise it
        // takes the spec's size.
        setMeasuredDimension(
                getDefaultSize(itemSelectedWidth, widthMeasureSpec),
                getDefaultSize(itemSelectedHeight, heightMeasureSpec));
        // Anchors are recomputed on every measure pass, before onLayout and the touch handlers
        // read them.
        calculateAnchors();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children are measured exactly at the selected size, with horizontal padding added to
            // the width. The side item reaches its smaller size only through scaling.
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(itemSelectedWidth + getPaddingStart() + getPaddingEnd(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemSelectedHeight, MeasureSpec.EXACTLY));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();

        // When locked, the gesture is consumed and nothing switches.
        if (eventLocked) {
            return true;
        }

        // Touches are ignored while a tap-triggered switch animation is running.
        if (primaryAnimator != null && primaryAnimator.isRunning()) {
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }

        final int childCount = getChildCount();
        int secondRect = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        // A gesture stays consumed only while it remains inside the side item's area; leaving it
        // returns false and drops the rest of the gesture. An ACTION_UP whose down point was also
        // inside switches to the side item.
        if (childCount > 1) {
            boolean res = false;
            if (selectedIndex == 0) {
                touchArea.set(rightAnchor - itemWidth / 2 - secondRect,
                        getPaddingTop(),
                        rightAnchor + itemWidth / 2 + secondRect,
                        getHeight() - getPaddingBottom());
                Logger.debug(TAG, "tempRect: " + touchArea.toShortString() + ", "
                        + "x: " + touchX + ", y: " + touchY);
                if (touchArea.contains(touchX, touchY)) {
                    res = true;
                } else {
                    return false;
                }
                if (touchArea.contains(downX, downY)) {
                    if (MotionEvent.ACTION_UP == ev.getAction()) {
                        setSelectedPosition(1);
                    }
                } else {
                    return false;
                }
            } else {
                touchArea.set(leftAnchor - itemWidth / 2 - secondRect,
                        getPaddingTop(),
                        leftAnchor + itemWidth / 2 + secondRect,
                        getHeight() - getPaddingBottom());
                Logger.debug(TAG, "##tempRect: " + touchArea.toShortString() + ", "
                        + "x: " + touchX + ", y: " + touchY);
                if (touchArea.contains(touchX, touchY)) {
                    res = true;
                } else {
                    return false;
                }
                if (touchArea.contains(downX, downY)) {
                    if (MotionEvent.ACTION_UP == ev.getAction()) {
                        setSelectedPosition(0);
                    }
                }
            }

            return res;
        } else {
            // With fewer than two children, the default view handling applies.
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Shared end callback. It reports the now-current selectedIndex and clears both animator
     * fields so interception stops. Each switch attaches it to only one of its two sets.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onSelectedChanged(selectedIndex);
            }
            primaryAnimator = secondaryAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Sets started by onMoveUp. Unlike primaryAnimator, the touch handlers never check them.
     */
    private AnimatorSet firstAnimatorSet, secondAnimatorSet;

    /**
     * Moves both views by half of dx per call, but only when the point is outside the centre area
     * and events are unlocked. With selectedIndex 0, only left drags act; with 1, only right drags
     * act. When the incoming view's centre would pass centerAnchor, both views snap to their final
     * slots without animation, and the index flips and is reported.
     */
    @Override
    public void onDrag(float x, float y, float dx, float my) {
        final View posView = getChildAt(0),
                secondView = getChildAt(1);

        float posX = posView.getX();
        float secondX = secondView.getX();

        float minScale = (float) itemWidth / (float) itemSelectedWidth;

        int secondRect = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        touchArea.set(centerAnchor - itemWidth / 2 - secondRect,
                getPaddingTop(),
                centerAnchor + itemWidth / 2 + secondRect,
                getHeight() - getPaddingBottom());
        if (touchArea.contains((int) x, (int) y)) {
            return;
        }

        if (eventLocked) {
            return;
        }

        if (selectedIndex == 0) {
            if (dx < 0) {
                if (secondX + itemSelectedWidth / 2f + dx / 2f > centerAnchor) {
                    // interpolate scale and alpha by how far the second view has moved toward the center
                    float ratio = (rightAnchor - secondX - itemWidth) / (rightAnchor - centerAnchor);
                    // Example: rightAnchor 600, centerAnchor 400, itemWidth 100, itemSelectedWidth
                    // 200, secondX 400 give ratio 0.5. With minScale 0.5, scaleDiff is 0.25, so
                    // both views scale to 0.75; alphaDiff is 0.2, so both alphas become 0.8.
                    float scaleDiff = ratio * (1f - minScale);
                    float alphaDiff = ratio * (1f - SECONDARY_ALPHA);
                    float newScale = minScale + scaleDiff;
                    secondView.setScaleX(newScale);
                    secondView.setScaleY(newScale);

                    newScale = 1f - scaleDiff;
                    posView.setScaleX(newScale);
                    posView.setScaleY(newScale);
                    secondView.setX(secondX + dx / 2f);
                    posView.setX(posX + dx / 2f);

                    secondView.setAlpha(SECONDARY_ALPHA + alphaDiff);
                    posView.setAlpha(1f - alphaDiff);

                } else {
                    // Crossing point reached: second view takes full centre state, first view
                    // takes side state.
                    secondView.setScaleX(1f);
                    secondView.setScaleY(1f);
                    posView.setScaleX(minScale);
                    posView.setScaleY(minScale);
                    posView.setX(leftAnchor - itemSelectedWidth / 2f);
                    secondView.setX(centerAnchor - itemSelectedWidth / 2f);
                    secondView.setAlpha(1f);
                    posView.setAlpha(SECONDARY_ALPHA);

                    selectedIndex = 1;
                    if (listener != null) {
                        listener.onSelectedChanged(1);
                    }
                }
            }
        } else {
            if (dx > 0) {
                // Mirror of the left drag: ratio grows as the first view moves from the left
                // anchor toward the centre.
                if (posX + itemSelectedWidth / 2 + dx / 2f < centerAnchor) {
                    float ratio = (posX + itemWidth - leftAnchor) / (centerAnchor - leftAnchor);
                    float alphaDiff = ratio * (1f - SECONDARY_ALPHA);
                    float scaleDiff = ratio * (1f - minScale);
                    float newScale = minScale + scaleDiff;
                    posView.setScaleX(newScale);
                    posView.setScaleY(newScale);

                    newScale = 1f - scaleDiff;
                    secondView.setScaleX(newScale);
                    secondView.setScaleY(newScale);

                    posView.setX(posX + dx / 2f);
                    secondView.setX(secondX + dx / 2f);

                    posView.setAlpha(SECONDARY_ALPHA + alphaDiff);
                    secondView.setAlpha(1f - alphaDiff);

                } else {
                    posView.setScaleX(1f);
                    posView.setScaleY(1f);

                    secondView.setScaleX(minScale);
                    secondView.setScaleY(minScale);

                    posView.setX(centerAnchor - itemSelectedWidth / 2f);
                    secondView.setX(rightAnchor - itemSelectedWidth / 2f);

                    posView.setAlpha(1f);
                    secondView.setAlpha(SECONDARY_ALPHA);

                    selectedIndex = 0;
                    if (listener != null) {
                        listener.onSelectedChanged(0);
                    }
                }
            }
        }
    }

    /**
     * Snaps both views to the nearest selection state with animation.
     */
    @Override
    public void onMoveUp(float x, float y) {
        // Releases inside the centre area, or while locked, leave the views where the drag put
        // them.
        int secondRect = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        touchArea.set(centerAnchor - itemWidth / 2 - secondRect,
                getPaddingTop(),
                centerAnchor + itemWidth / 2 + secondRect,
                getHeight() - getPaddingBottom());
        Logger.debug(TAG, "onMoveUp: " + touchArea.toString());
        if (touchArea.contains((int) x, (int) y)) {
            Logger.debug(TAG, "onMoveUp: contains X =" + x + ", Y=" + y);
            return;
        }

        if (eventLocked) {
            Logger.debug(TAG, "onMoveUp: lockEvent");
            return;
        }

        final View posView = getChildAt(0),
                secondView = getChildAt(1);

        float posX = posView.getX();
        float secondX = secondView.getX();

        float minScaleX = itemWidth * 1.0f / itemSelectedWidth;
        float minScaleY = itemHeight * 1.0f / itemSelectedHeight;

        // The threshold is the midpoint between the first view's left-slot x and centre-slot x.
        // Example: leftAnchor 200, centerAnchor 400, itemSelectedWidth 200 give slots at 100 and
        // 300 and a threshold of 200.
        float anchorX = leftAnchor + centerAnchor;

        Logger.debug(TAG, "onMoveUp: " + posX + ","
                + (anchorX - itemSelectedWidth) / 2f);
        // If the first view is right of the midpoint it animates back to the centre and the second
        // returns right; otherwise the second takes the centre.
        if (posX > (anchorX - itemSelectedWidth) / 2f) {
            firstAnimatorSet = new AnimatorSet();
            // Only this set carries animatorListener, so the listener hears the new index here
            // immediately and again when this set ends.
            firstAnimatorSet.addListener(animatorListener);
            firstAnimatorSet.playTogether(
                    // -> center
                    ObjectAnimator.ofFloat(posView, "x", posX,
                            centerAnchor - itemSelectedWidth / 2),
                    ObjectAnimator.ofFloat(posView, "scaleX", posView.getScaleX(), 1f),
                    ObjectAnimator.ofFloat(posView, "scaleY", posView.getScaleY(), 1f),
                    ObjectAnimator.ofFloat(posView, "alpha", posView.getAlpha(), 1f));
            firstAnimatorSet.start();

            // -> right
            secondAnimatorSet = new AnimatorSet();
            secondAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(secondView, "x", secondX,
                            rightAnchor - itemSelectedWidth / 2),
                    ObjectAnimator.ofFloat(secondView, "scaleX",
                            secondView.getScaleX(), minScaleX),
                    ObjectAnimator.ofFloat(secondView, "scaleY",
                            secondView.getScaleY(), minScaleY),
                    ObjectAnimator.ofFloat(secondView, "alpha", secondView.getAlpha(), SECONDARY_ALPHA)
            );
            secondAnimatorSet.start();

            // The index changes at once, before the snap animation finishes.
            selectedIndex = 0;
            if (listener != null) {
                listener.onSelectedChanged(selectedIndex);
            }
        } else {
            firstAnimatorSet = new AnimatorSet();
            firstAnimatorSet.addListener(animatorListener);
            firstAnimatorSet.playTogether(
                    // -> left
                    ObjectAnimator.ofFloat(posView, "x", posX,
                            leftAnchor - itemSelectedWidth / 2),
                    ObjectAnimator.ofFloat(posView, "scaleX",
                            posView.getScaleX(), minScaleX),
                    ObjectAnimator.ofFloat(posView, "scaleY",
                            posView.getScaleY(), minScaleY),
                    ObjectAnimator.ofFloat(posView, "alpha", posView.getAlpha(), SECONDARY_ALPHA));
            firstAnimatorSet.start();

            // -> center
            secondAnimatorSet = new AnimatorSet();
            secondAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(secondView, "x", secondX,
                            centerAnchor - itemSelectedWidth / 2),
                    ObjectAnimator.ofFloat(secondView, "scaleX", secondView.getScaleX(), 1f),
                    ObjectAnimator.ofFloat(secondView, "scaleY", secondView.getScaleY(), 1f),
                    ObjectAnimator.ofFloat(secondView, "alpha", secondView.getAlpha(), 1f)
            );
            secondAnimatorSet.start();

            selectedIndex = 1;
            if (listener != null) {
                listener.onSelectedChanged(selectedIndex);
            }
        }
    }

    /**
     * When true, taps and drags cannot switch items, and only the centre column's touches reach
     * children.
     */
    private boolean eventLocked = false;

    public void lockEvents() {
        eventLocked = true;
    }

    public void unlockEvents() {
        eventLocked = false;
    }

    /**
     * index switch animation with XY.
     *
     * @param position position switch to
     */
    public void setSelectedPosition(int position) {
        // Selecting the current position is a no-op and produces no listener call.
        if (selectedIndex == position) {
            return;
        }

        View child, secondChild;
        float minScaleX = itemWidth * 1.0f / itemSelectedWidth;
        float minScaleY = itemHeight * 1.0f / itemSelectedHeight;

        getResources().getDimensionPixelSize(R.dimen.lazydimen_40);

        // Animations start from fixed slot positions rather than the views' current x, and
        // selectedIndex changes before they run. Position 0 puts animatorListener on
        // primaryAnimator. Any other value is treated as 1 and puts it on secondaryAnimator, whose
        // end also clears primaryAnimator.
        if (position == 0) {
            selectedIndex = 0;
            child = getChildAt(0);
            // Setting primaryAnimator makes onInterceptTouchEvent take all touches and
            // onTouchEvent ignore them until the end callback clears it.
            primaryAnimator = new AnimatorSet();
            primaryAnimator.addListener(animatorListener);
            primaryAnimator.playTogether(
                    // left -> center
                    ObjectAnimator.ofFloat(child, "x",
                            leftAnchor - itemSelectedWidth / 2f,
                            centerAnchor - itemSelectedWidth / 2f),
                    ObjectAnimator.ofFloat(child, "scaleX", minScaleX, 1f),
                    ObjectAnimator.ofFloat(child, "scaleY", minScaleY, 1f),
                    ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 1f));
            primaryAnimator.start();

            secondChild = getChildAt(1);

            secondaryAnimator = new AnimatorSet();
            secondaryAnimator.playTogether(
                    // center -> right
                    ObjectAnimator.ofFloat(secondChild, "x",
                            centerAnchor - itemSelectedWidth / 2f, rightAnchor - itemSelectedWidth / 2f),
                    ObjectAnimator.ofFloat(secondChild, "scaleX", 1f, minScaleX),
                    ObjectAnimator.ofFloat(secondChild, "scaleY", 1f, minScaleY),
                    ObjectAnimator.ofFloat(secondChild, "alpha", secondChild.getAlpha(), SECONDARY_ALPHA)
            );

        } else {
            selectedIndex = 1;
            child = getChildAt(0);
            primaryAnimator = new AnimatorSet();
            primaryAnimator.playTogether(
                    // center -> left
                    ObjectAnimator.ofFloat(child, "x",
                            centerAnchor - itemSelectedWidth / 2f,
                            leftAnchor - itemSelectedWidth / 2f),
                    ObjectAnimator.ofFloat(child, "scaleX", 1f, minScaleX),
                    ObjectAnimator.ofFloat(child, "scaleY", 1f, minScaleY),
                    ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), SECONDARY_ALPHA)
            );
            primaryAnimator.start();

            secondChild = getChildAt(1);

            secondaryAnimator = new AnimatorSet();
            secondaryAnimator.addListener(animatorListener);
            secondaryAnimator.playTogether(
                    ObjectAnimator.ofFloat(secondChild, "x",
                            (rightAnchor - itemSelectedWidth / 2f),
                            centerAnchor - itemSelectedWidth / 2f),
                    ObjectAnimator.ofFloat(secondChild, "scaleX", minScaleX, 1f),
                    ObjectAnimator.ofFloat(secondChild, "scaleY", minScaleY, 1f),
                    ObjectAnimator.ofFloat(secondChild, "alpha", secondChild.getAlpha(), 1f)
            );
        }
        secondaryAnimator.start();
    }

    public void setSelectedPositionWithoutAnim(int position) {
        Logger.debug(TAG, "setSelectedPositionWithoutAnim: " + isInLayout());
        // Only the index changes; the views keep their positions until the next onLayout places
        // them, and the listener is not called.
        selectedIndex = position;
    }

    /**
     * The listener receives the new index when a tap animation ends, at once when a drag crosses
     * the centre, and on release both at once and when the snap animation ends.
     */
    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedChangeListener {
        void onSelectedChanged(int position);
    }

}
