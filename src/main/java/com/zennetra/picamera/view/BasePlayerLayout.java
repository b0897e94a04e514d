/*
 * Hosts a player surface together with controller, state and background overlays, and decides from
 * raw touches when to show or hide the controllers. Each child declares its role through the
 * layout_playerViewType attribute, and addView sorts it into the list that the show and hide
 * methods walk. Every intercepted event goes through handleInterceptTouchEvent. That method keeps
 * the down and move points in two reused TouchPointInfo holders, posts or cancels a delayed show,
 * and lets processActionMove restart the auto-hide countdown or hide at once. showControllers arms
 * hideControllersTask, whose finish hides controllers and backgrounds again, and both paths notify
 * the optional ControllerViewListener.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.RectPool;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 一个主要界面，一个控制界面。点击控制界面之外的区域隐藏控制界面，点击主要界面弹出控制界面。
 */

public abstract class BasePlayerLayout extends ConstraintLayout {

    /**
     * Carries the child's role. Inflated children read it from layout_playerViewType; the size and
     * copy constructors leave it at VIEW_TYPE_DEFAULT, so addView does not register those
     * children.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        public static final int VIEW_TYPE_DEFAULT = 0; //默认
        public static final int VIEW_TYPE_STATE = 1;
        public static final int VIEW_TYPE_CONTROLLER = 2;
        public static final int VIEW_TYPE_BACKGROUND = 3; //纯背景View
        public int viewType = VIEW_TYPE_DEFAULT;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.BasePlayerLayout_Layout);
            viewType = ta.getInt(R.styleable.BasePlayerLayout_Layout_layout_playerViewType, VIEW_TYPE_DEFAULT);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ConstraintLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    protected static class TouchPoint {
        float x = 0;
        float y = 0;
    }

    /**
     * Snapshot of up to two pointers of one MotionEvent plus the wall-clock time it was taken.
     * valid marks whether it belongs to the gesture in progress: it is set on down or move and
     * cleared on up or cancel. The same two instances are reused for every gesture.
     */
    public static class TouchPointInfo {
        long timeMillis = 0;
        boolean valid = false;
        int pointCount = 0;
        TouchPoint[] points = new TouchPoint[2];

        public TouchPointInfo() {
            points = new TouchPoint[2];
            points[0] = new TouchPoint();
            points[1] = new TouchPoint();
        }

        /**
         * Throws IllegalStateException when the snapshot is not part of a live gesture.
         */
        public void checkValid() {
            if (!valid) {
                throw new IllegalStateException("valid is false");
            }
        }

        /**
         * Euclidean distance between the first recorded pointer and the event's first pointer; for
         * example (0,0) against (3,4) gives 5. It throws through getX when nothing has been
         * recorded (pointCount 0).
         */
        public double distanceToEvent(MotionEvent event) {
            return Math.sqrt( Math.pow(getX() - event.getX(), 2) + Math.pow(getY() - event.getY(), 2));
        }

        /**
         * Same measure against another snapshot; processActionMove uses it for the drift from the
         * down point to the move point.
         */
        public double distanceToInfo(TouchPointInfo info) {
            return Math.sqrt( Math.pow(getX() - info.getX(), 2) + Math.pow(getY() - info.getY(), 2));
        }

        public int getPointCount() {
            return pointCount;
        }

        public long getTime() {
            return timeMillis;
        }

        public float getX() {
            return getX(0);
        }

        /**
         * Only indices below pointCount are readable, so index 1 exists only when the recorded
         * event had two or more pointers.
         */
        public float getX(int pointerIndex) {
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount +
                        " but pointerIndex: " + pointerIndex);
            }
            return points[pointerIndex].x;
        }

        public float getY() {
            return getY(0);
        }

        public float getY(int pointerIndex) {
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount +
                        " but pointerIndex: " + pointerIndex);
            }
            return points[pointerIndex].y;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        /**
         * Overwrites the snapshot in place and leaves valid untouched, so callers set validity
         * separately. pointCount is capped at 2, so a three-finger event keeps only the first two
         * pointers. A one-pointer event leaves stale values in points[1], but getX(1) refuses them
         * because pointCount is 1.
         */
        public void recordEvent(MotionEvent event) {
            pointCount = Math.min(2, event.getPointerCount());
            // Wall-clock time; ACTION_UP compares it with System.currentTimeMillis for the 500 ms
            // tap window.
            timeMillis = System.currentTimeMillis();
            points[0].x = event.getX();
            points[0].y = event.getY();
            if (event.getPointerCount() > 1) {
                points[1].x = event.getX(1);
                points[1].y = event.getY(1);
            }
        }
    } //end for TouchPointInfo


    /**
     * show runs at the start of showControllers; hide runs in hideBackgrounds, and so on every
     * hideControllers call.
     */
    public interface ControllerViewListener {
        void show();
        void hide();
    }

    /**
     * Empty child added first, so it sits at the bottom of the drawing order and every other child
     * draws over it.
     */
    protected View playerLayerView = null;
    protected List<View> touchNormalViews = new ArrayList<>(); //对应的view可在非控制界面时点击
    /**
     * Rebuilt by each hideControllers or showControllers call: the controllers that call left
     * INVISIBLE.
     */
    protected List<View> hiddenControllerViews = new ArrayList<>(); //隐藏的控制界面。当后续显示控制界面时，可能不需要显示这些界面。
    protected List<View> controllerViews = new ArrayList<>();
    protected List<View> backgroundViews = new ArrayList<>();
    /**
     * Rebuilt by hideStateViews or showStateViews: the state views hidden, or left not visible, by
     * the last call.
     */
    protected List<View> hiddenStateViews = new ArrayList<>();
    protected List<View> stateViews = new ArrayList<>();
    /**
     * Rects for hit tests are borrowed from here and returned in the finally block of
     * isTouchInsideView.
     */
    protected RectPool rectPool = new RectPool(4);

    /**
     * Countdown passed to hideControllersTask whenever controllers are shown or a move stays on
     * them.
     */
    protected long autoHideDelayMs = 4500;
    protected long pressDelayMs = 300; //显示控制界面的点击事件，主要考虑上一次控制界面显示阶段的点击事件也能触发。


    /**
     * Posted with pressDelayMs on ACTION_DOWN and removed by a move, a second pointer, a cancel or
     * hideControllers. ACTION_UP leaves it pending, so a quick tap still fires it once the delay
     * passes.
     */
    private Runnable showControllersTask = new Runnable() {
        @Override
        public void run() {
            showControllers();
        }
    };


    //防抖动
    protected int moveThreshold = 0;

    protected TouchPointInfo downInfo = new TouchPointInfo();
    protected TouchPointInfo moveInfo = new TouchPointInfo();
    /**
     * Controller under the down point when controllers were visible; while set, moves only extend
     * the auto-hide countdown.
     */
    protected View touchedView = null;
    /**
     * Set once a second pointer goes down; it blocks the tap-to-show at ACTION_UP.
     */
    protected boolean multiTouched = false;
    /**
     * Controllers were visible at ACTION_DOWN, so ACTION_UP does not show them again.
     */
    protected boolean controllersVisibleAtDown = false;

    /**
     * Its onFinish hides controllers and backgrounds. showControllers and processActionMove
     * restart it with autoHideDelayMs, and a down outside the controllers cancels it.
     */
    protected CountdownTimer hideControllersTask = new CountdownTimer(50, TimeUnit.MILLISECONDS,
            new CountdownTimer.CountdownCallback() {
                @Override
                public void onTick(CountdownTimer timer, long millisUntilFinished) {

                }

                @Override
                public void onFinish(CountdownTimer timer) {
                    hideControllers();
                }
            });

    protected CountdownTimer showControllersDelayTask = new CountdownTimer(50, TimeUnit.MILLISECONDS,
            new CountdownTimer.CountdownCallback() {
                @Override
                public void onTick(CountdownTimer timer, long millisUntilFinished) {

                }

                @Override
                public void onFinish(CountdownTimer timer) {
                    showControllers();
                }
            });

    protected final String tag = this.getClass().getSimpleName();


    /**
     * Adds the player layer before any inflated child so it gets index 0. It then clones the
     * current constraints and ties the layer's four edges to the parent; with a 0x0
     * (match-constraint) size, this stretches it over the whole layout.
     */
    public BasePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerLayerView = new View(context);
        playerLayerView.setId(R.id.view_player_layer);

        //为保证主界面奇效，最先添加。
        LayoutParams layoutParams = new BasePlayerLayout.LayoutParams(0, 0);
        addView(playerLayerView, layoutParams);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    /**
     * Returns the first registered controller, in registration order, that contains any pointer of
     * the event, or null.
     */
    protected View findTouchedControllerView(MotionEvent event) {
        for (View v : controllerViews) {
            if (isTouchInsideView(v, event)) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Used during inflation, so each XML child's viewType is already parsed when addView reads it.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * True when any controller not in exceptViewIds is VISIBLE; INVISIBLE and GONE both count as
     * hidden.
     */
    public final boolean hasVisibleControllers(int...exceptViewIds) {
        for (View v : controllerViews) {
            if (containsId(exceptViewIds, v.getId())) {
                continue;
            }

            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test over the registered state views.
     */
    public final boolean hasVisibleStateViews(int... exceptViewIds) {
        for (View v : stateViews) {
            if (containsId(exceptViewIds, v.getId())) {
                continue;
            }

            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    //不展示背景
    public final void hideBackgrounds(int...exceptViewIds) {
        if (controllerViewListener != null) {
            controllerViewListener.hide();
        }

        int bgCount = backgroundViews.size();
        for (int i=0; i<bgCount; i++) {
            View v = backgroundViews.get(i);
            if (containsId(exceptViewIds, v.getId())) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    //隐藏控制视图
    public final void hideControllers(int...exceptViewIds) {

        // Drops a pending delayed show so it cannot undo this hide.
        removeCallbacks(showControllersTask);
        hiddenControllerViews.clear();

        // count is read once; the catch skips an index that no longer exists if the list shrank
        // while the loop runs.
        int count = controllerViews.size();
        int i = 0;
        while (i < count) {

            View v = null;
            try {
                v = controllerViews.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                i++;
                continue;
            }

            // Listed ids are forced VISIBLE; every other controller becomes INVISIBLE, keeping its
            // layout space, and is recorded.
            if (containsId(exceptViewIds, v.getId())) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
                hiddenControllerViews.add(v);
            }
            i++;
        }

        // Called with no ids, so every background is hidden and the listener's hide runs on every
        // hideControllers call.
        hideBackgrounds();
    }
    /**
     * Unlike hideControllers, listed ids keep whatever visibility they have; the rest become
     * INVISIBLE and are collected.
     */
    public final void hideStateViews(int...exceptIds) {

        hiddenStateViews.clear();

        int count = stateViews.size();
        int i = 0;
        while ( i < count ) {
            View v = stateViews.get(i);
            if (containsId(exceptIds, v.getId())) {

            } else {
                v.setVisibility(View.INVISIBLE);
                hiddenStateViews.add(v);
            }

            i++;
        }

    }

    /**
     * Updates the gesture state for each action, then returns ConstraintLayout's own intercept
     * decision.
     */
    protected final boolean handleInterceptTouchEvent(MotionEvent event) {
        final long curTime = System.currentTimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:   {
                multiTouched = false;

                downInfo.setValid(true);
                downInfo.recordEvent(event);

                // With controllers showing, a down on a controller or on a touch-normal view
                // schedules a re-show, which restarts the auto-hide countdown. A down anywhere
                // else hides them at once and cancels both timers.
                if (hasVisibleControllers()) {
                    controllersVisibleAtDown = true;
                    touchedView = findTouchedControllerView(event);

                    if (touchedView != null || touchesNormalView(event) ) {
                        postDelayed(showControllersTask, pressDelayMs);
                    } else {
                        //隐藏控制view
                        hideControllers();
                        hideControllersTask.cancel();
                        showControllersDelayTask.cancel();
                    }
                } else {
                    // With controllers hidden, a press that stays still for pressDelayMs shows
                    // them even before ACTION_UP.
                    postDelayed(showControllersTask, pressDelayMs);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 0) {
                    moveInfo.setValid(true);
                    moveInfo.recordEvent(event);

                    processActionMove(event);
                }

                // Any move cancels the pending delayed show, whether or not processActionMove ran.
                removeCallbacks(showControllersTask);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Records the final event, then marks both snapshots invalid and resets the
                // gesture flags.
                downInfo.recordEvent(event);
                downInfo.setValid(false);
                moveInfo.recordEvent(event);
                moveInfo.setValid(false);
                multiTouched = false;
                controllersVisibleAtDown = false;
                touchedView = null;

                removeCallbacks(showControllersTask);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Tap-to-show needs a one-pointer gesture that started with controllers hidden,
                // moved less than a fifth of the shorter screen side, and lasted under 500 ms. On
                // a 1080x1920 display the limit is 1080/5 = 216 px, so a tap that drifts 50 px in
                // 200 ms shows the controllers.
                if (!multiTouched && !controllersVisibleAtDown) {
                    double touchMovedDist = 0;
                    // Guards distanceToEvent, which throws when no pointer was recorded.
                    if (downInfo.getPointCount() > 0) {
                        touchMovedDist = downInfo.distanceToEvent(event);
                    }
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    if (touchMovedDist < Math.min(metrics.widthPixels, metrics.heightPixels)/5 &&
                            curTime - downInfo.getTime() < 500) {
                        showControllers();
                    }
                }
                downInfo.recordEvent(event);
                downInfo.setValid(false);
                moveInfo.recordEvent(event);
                moveInfo.setValid(false);
                multiTouched = false;
                controllersVisibleAtDown = false;
                touchedView = null;

                break;
            }
            // A second finger cancels the delayed show and, through multiTouched, blocks the
            // tap-to-show at ACTION_UP.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() > 1) {
                    multiTouched = true;
                }
                removeCallbacks(showControllersTask);
                break;
            }
            default:    break;
        }
        return super.onInterceptTouchEvent(event);
    }


    /**
     * Walks up the parent chain starting from view's parent. It returns true as soon as this
     * layout is reached at any depth and false when the chain ends at null, so the layout is never
     * its own descendant.
     */
    protected boolean isDescendant(View view) {
        ViewParent parent = null;
        do {
            if (parent != null) {
                parent = parent.getParent();
            } else {
                parent = view.getParent();
            }
            if (parent == this) {
                return true;
            }
        } while (parent != null);
        return false;
    }

    /**
     * Direct children only, unlike isDescendant.
     */
    protected boolean containsChild(View view) {
        return -1 != indexOfChild(view);
    }

    /**
     * Linear scan. An empty list matches nothing, so the show and hide methods called without ids
     * act on every view.
     */
    protected boolean containsId(int[] exceptViewIds, int id) {
        int i=0;
        while (i<exceptViewIds.length) {
            if (exceptViewIds[i] == id) {
                return true;
            }

            i++;
        }
        return false;
    }

    //判断是否在蒙版的管理的View上点击了
    protected boolean touchesControllerView(MotionEvent event) {

        for (View v : controllerViews) {
            if (isTouchInsideView(v, event) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Views that may be tapped while controllers show: a down on one re-shows the controllers
     * instead of hiding them.
     */
    protected final boolean touchesNormalView(MotionEvent event) {
        for (View v : touchNormalViews) {
            if (isTouchInsideView(v, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Views outside this layout's subtree never count as touched.
     */
    protected boolean isTouchInsideView(View tarView, MotionEvent event) {

        boolean isDescend = isDescendant(tarView);
        if (!isDescend) {
            return false;
        }

        // Borrowed from the pool and returned in finally, including on the early true return.
        Rect rect = rectPool.acquire();

        try {
            rect.set(0, 0, tarView.getWidth(), tarView.getHeight());
            Logger.d(tag, tarView.getClass().getSimpleName() + " rect:" + rect + "event:" + event);
            // Converts the view's local bounds into this layout's coordinates, which are the
            // coordinates the event carries here. For example, a 50x40 view at (100,200) gives
            // (100,200,150,240); a pointer at (120.7,210.2) truncates to (120,210) and is inside.
            this.offsetDescendantRectToMyCoords(tarView, rect);
            Logger.d(tag, tarView.getClass().getSimpleName()+  " rect1:" + rect + "event:" + event);

            // Any pointer inside counts, so a two-finger gesture hits if either finger is on the
            // view.
            for (int i=0; i<event.getPointerCount(); i++) {
                if (rect.contains((int)event.getX(i), (int)event.getY(i))) {
                    Logger.d(tag, "return true");
                    return true;
                }
            }

            return false;
        } finally {
            rectPool.release(rect);
        }
    }


    //return true 表示需要拦截
    protected boolean processActionMove(MotionEvent event) {

        // A gesture that began on a controller only postpones the auto-hide, however far it moves.
        if (touchedView != null) {
            //模糊处理吧。
            hideControllersTask.start(autoHideDelayMs);
            return false;
        }

        if (touchesControllerView(event)) {
            hideControllersTask.start(autoHideDelayMs);
        } else if (event.getPointerCount() > 1) {
            hideControllers();
            //对于多手指vod业务时，需要拦截。
            return true;
        } else {
            //接受多次处理
            if (downInfo.getPointCount() == 0) {
                Logger.error(tag, "processTouchEventActionMove error, actionDownPointInfo.pointCount: 0");
                EventTracker.trackEvent(getContext(), "actionDownPointInfo pointCount: 0");
                return false;
            }

            if (moveInfo.getPointCount() == 0) {
                Logger.error(tag, "processTouchEventActionMove error, actionMovePointInfo.pointCount: 0");
                EventTracker.trackEvent(getContext(), "actionMovePointInfo pointCount: 0");
                return false;
            }

            double moveDistance = moveInfo.distanceToInfo(downInfo);

            //防抖动机制。接受把
            if (moveDistance > moveThreshold) {
                hideControllers();
            } else {
                hideControllersTask.start(autoHideDelayMs);
            }
        }
        return false;
    }


    /**
     * Accepts only non-null views somewhere below this layout. A foreign view is logged and
     * ignored; a repeat is logged and not added twice.
     */
    public final void registerBackgroundView(View view) {

        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }

        if (!isDescendant(view)) {
            Log.w(tag, "registerControllerBackgroundView view is not descendant child of BasePlayerLayout . view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
            return;
        }

        int index = backgroundViews.indexOf(view);
        if (-1 == index) {
            backgroundViews.add(view);
        } else {
            Log.w(tag, "registerControllerBackgroundView view already exists. view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
        }
    }

    /**
     * Same rules as registerBackgroundView, applied to the controller list.
     */
    public final void registerControllerView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }

        if (!isDescendant(view)) {
            Log.w(tag, "registerControllerView view is not descendant child of BasePlayerLayout . view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
            return;
        }

        int index = controllerViews.indexOf(view);
        if (-1 == index) {
            controllerViews.add(view);
        } else {
            Log.w(tag, "registerControllerView view already exists. view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
        }
    }


    /**
     * Unlike the other register methods, this one does not check that the view descends from this
     * layout.
     */
    public final void registerStateView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }

        int index = stateViews.indexOf(view);
        if (-1 == index) {
            stateViews.add(view);
        } else {
            Log.w(tag, "registerStateView view already exists. view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
        }
    }

    /**
     * Same rules, for views that keep controllers showing when tapped.
     */
    public final void registerTouchNormalView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }

        if (!isDescendant(view)) {
            Log.w(tag, "registerTouchEventNormalView view is not descendant child of BasePlayerLayout . view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
            return;
        }

        int index = touchNormalViews.indexOf(view);
        if (-1 == index) {
            touchNormalViews.add(view);
        } else {
            Log.w(tag, "registerTouchEventNormalView view already exists. view id: " +
                    ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
        }
    }

    //显示背景
    public final void showBackgrounds(int...exceptViewIds) {
        int count = backgroundViews.size();
        for (int i=0; i<count; i++) {
            View v = backgroundViews.get(i);
            if (containsId(exceptViewIds, v.getId())) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restarts the auto-hide countdown, notifies the listener, and makes every controller VISIBLE
     * except the listed ids, which become INVISIBLE and are collected. It ends by showing all
     * backgrounds.
     */
    public final void showControllers(int...exceptViewIds) {
        hideControllersTask.cancel();
        hideControllersTask.start(autoHideDelayMs);

        if (controllerViewListener != null) {
            controllerViewListener.show();
        }

        hiddenControllerViews.clear();

        int i = 0;
        int count = controllerViews.size();
        while (i < count) {
            View v = controllerViews.get(i);
            if (containsId(exceptViewIds, v.getId())) {
                v.setVisibility(View.INVISIBLE);
                hiddenControllerViews.add(v);
            } else {
                v.setVisibility(View.VISIBLE);
            }
            i++;
        }

        showBackgrounds();
    }

    /**
     * The other addView overloads funnel into this one. The child is registered only after
     * super.addView has attached it, because the background and controller registrations reject
     * views that are not yet descendants. viewType is read from params as given, so they must be
     * this class's LayoutParams; an unknown type throws after the child is already added.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        int viewType = ((LayoutParams) params).viewType;
        switch (viewType) {
            case LayoutParams.VIEW_TYPE_DEFAULT: {
                break;
            }

            case LayoutParams.VIEW_TYPE_BACKGROUND: {
                registerBackgroundView(child);
                break;
            }

            case LayoutParams.VIEW_TYPE_CONTROLLER: {
                registerControllerView(child);
                break;
            }
            case LayoutParams.VIEW_TYPE_STATE: {
                registerStateView(child);
                break;
            }
            default: throw new IllegalStateException("not define vieType: " + viewType);
        }
    }

    public final void showStateViews(int... exceptIds) {

        hiddenStateViews.clear();

        int count = stateViews.size();
        int i = 0;
        while ( i < count ) {
            View v = stateViews.get(i);
            if (containsId(exceptIds, v.getId())) {
                if (v.getVisibility() != View.VISIBLE) {
                    hiddenStateViews.add(v);
                }
            } else {
                v.setVisibility(View.VISIBLE);
            }

            i++;
        }

    }

    /**
     * Removing a view that was never registered changes nothing, and the view's visibility is left
     * as it is.
     */
    public final void unregisterControllerView(View view) {
        controllerViews.remove(view);
    }

    public final void unregisterStateView(View view) {
        stateViews.remove(view);
    }

    public final void unregisterTouchNormalView(View view) {
        touchNormalViews.remove(view);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Converted params keep viewType at VIEW_TYPE_DEFAULT.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleInterceptTouchEvent(ev);
    }

    /**
     * Only direct children are accepted. A child that is already last in child order is not moved,
     * and in every case the child ends up VISIBLE.
     */
    public final void setChildVisibleOnFront(View view) {
        int index = indexOfChild(view);
        if (-1 == index) {
            throw new IllegalStateException("view[" + view + "] is not child of " + getClass().getName());
        } else if (index < getChildCount() - 1) {
            bringChildToFront(view);
        }
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Optional; null skips the notifications.
     */
    private ControllerViewListener controllerViewListener;

    public void setControllerViewListener(ControllerViewListener listener) {
        this.controllerViewListener = listener;
    }

    /**
     * Touches on the bare player layer go to this listener, while handleInterceptTouchEvent still
     * sees each event first.
     */
    public final void setPlayerLayerOnTouchListener(OnTouchListener onTouchListener) {
        playerLayerView.setOnTouchListener(onTouchListener);
    }



}
