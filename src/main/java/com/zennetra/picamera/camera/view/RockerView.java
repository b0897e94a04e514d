/*
 * Implements an on-screen joystick made of a panel image, a rotating direction arrow and a
 * draggable knob. onMeasure sizes these from XML ratios or dimensions, and onLayout places them
 * around a centre at (radius, radius). onTouchEvent drives the rest: a press inside the active
 * circle starts a gesture, moves clamp the knob and report a four-way direction, and release
 * animates the knob back. Some listener calls come straight from the touch handler; others are
 * posted to a MessageHandler and delivered in handleMessage as throttled direction events, a
 * one-shot hold and a repeating keep-alive. The direction and lastEventTime fields are shared
 * between the touch code and handleMessage.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BasePlayerLayout;

/**
 * 自定义摇杆View
 */
public class RockerView extends ViewGroup implements MessageHandler.HandlerCallback {

    private final static String TAG = RockerView.class.getSimpleName();

    // 左
    private static final int DIRECTION_LEFT = 0;

    // 右
    private static final int DIRECTION_RIGHT = 1;

    // 上
    public static final int DIRECTION_UP = 2;

    // 下
    public static final int DIRECTION_DOWN = 3;

    // 初始状态
    private static final int NO_DIRECTION = -1;

    public static final int STATE_RELEASED = 0;
    public static final int STATE_PRESSED = 1;

    /**
     * Message carrying a direction in arg1; handleMessage records it and forwards it to
     * rockerEventListener.
     */
    private static final int MSG_ROCKER_EVENT = 1000;
    /**
     * Used only as the throttle window in postToRockerEventListener; the press-to-release timing
     * uses moveDelayMs instead.
     */
    private static final int LONG_PRESS_DELAY_MS = 200;
    /**
     * Queued on press after moveDelayMs; at release, whether it is still queued decides which
     * release callback runs.
     */
    private static final int MSG_LONG_PRESS = 1001;
    /**
     * Queued once on press after directionDelayMs and removed on release, so onRockHold fires only
     * for presses held at least that long.
     */
    private static final int MSG_HOLD = 1002;
    /**
     * Repeating keep-alive: sent at press, rescheduled every 3000 ms by handleMessage, removed on
     * release.
     */
    private static final int MSG_KEEP_ALIVE = 1003;

    // 触屏操作区域View
    private RockerTouchView touchView;

    // 外部背景
    private ImageView panelView;

    // 方向Icon
    private ImageView directionIcon;

    // 重置Touch点动画
    private ObjectAnimator resetAnimator;

    // 中心点
    private float radius;

    // 触碰View半径
    private float touchRadius;

    private Paint paint;

    /**
     * Created with this view as its callback, so messages queued here arrive in handleMessage.
     */
    private MessageHandler handler;
    /**
     * Called directly for press, change and release, and from MSG_HOLD; may be null, and every
     * call is null-checked.
     */
    private OnRockChangeListener rockChangeListener;
    private Drawable panelDrawable;
    private Drawable directionDrawable;
    private Drawable touchDrawable;
    /**
     * Text of the form "A:B" checked in the constructor; the active circle's diameter is measured
     * width * B / A.
     */
    private String touchActionRatio;
    private int mode;
    // 触碰真实有效区域半径
    private float touchActionRadius;
    // 速度/方向 通知通用事件
    private OnRockerEventListener rockerEventListener;
    /**
     * Last recorded direction: set on press and by each handled MSG_ROCKER_EVENT, reset to
     * NO_DIRECTION on release; move events compare against it.
     */
    private int direction;
    /**
     * Wall-clock time of the last handled MSG_ROCKER_EVENT; used for the 200 ms throttle.
     */
    private long lastEventTime;
    private final int defaultWidth = 100;
    private final int defaultHeight = 120;
    /**
     * Delay of MSG_LONG_PRESS; both delays are assigned at the end of the constructor (100 and 120
     * ms).
     */
    private final int moveDelayMs;
    private final int directionDelayMs;
    /**
     * Same "A:B" form as touchActionRatio, but it sizes the knob on each axis and takes precedence
     * over touchIconWidth/touchIconHeight.
     */
    private String touchIconRatio;
    private int touchIconWidth;
    private int touchIconHeight;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resetAnimator = null;
        panelView = null;
        directionIcon = null;
        touchView = null;
        radius = 0;

        touchRadius = 0;
        paint = new Paint();
        touchActionRadius = 0;
        rockerEventListener = null;
        direction = -1;
        lastEventTime = 0;
        handler = new MessageHandler(this);
        paint.setColor(Color.parseColor("#FF7F50"));

        // Inflating with this as parent adds the layout's children to this ViewGroup, which is why
        // the findViewById calls below find panel, knob and arrow.
        inflate(context, R.layout.layout_rocker_touch_view, this);

        panelView = findViewById(R.id.view_panel);
        touchView = findViewById(R.id.view_rocker_touch);
        directionIcon = findViewById(R.id.view_direction_icon);

        // Attributes are read by index into R.styleable.RockerView, so each index must match the
        // styleable's declaration order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RockerView);
        panelDrawable = typedArray.getDrawable(0);
        directionDrawable = typedArray.getDrawable(1);
        touchDrawable = typedArray.getDrawable(4);
        touchActionRatio = typedArray.getString(3);
        touchIconRatio = typedArray.getString(5);
        touchIconWidth = typedArray.getDimensionPixelSize(7, 0);
        touchIconHeight = typedArray.getDimensionPixelSize(6, 0);
        mode = typedArray.getInt(2, 0);
        // The TypedArray is recycled once every value is copied out and must not be touched
        // afterwards.
        typedArray.recycle();

        // A malformed ratio throws IllegalArgumentException here, at inflation, instead of failing
        // later in onMeasure.
        validateTouchActionRatio();
        validateTouchIconRatio();
        // A drawable that is not set in XML leaves the inflated layout's own image in place.
        if (directionDrawable != null) {
            directionIcon.setImageDrawable(directionDrawable);
        }

        if (touchDrawable != null) {
            touchView.setImageDrawable(touchDrawable);
        }

        if (panelDrawable != null) {
            panelView.setImageDrawable(panelDrawable);
        }

        // 关闭多触点触发（默认开启）
        setMotionEventSplittingEnabled(false);

        moveDelayMs = 100;
        directionDelayMs = 120;
    }

    /**
     * 根据偏移量的差值，判断方向
     *
     * @param touchX   TouchView触碰X点
     * @param touchY   TouchView触碰Y点
     * @param centralPoint 父布局View的中心点X或Y
     */
    private int getDirection(float touchX, float touchY, float centralPoint) {
        // One centre value serves both axes because the centre is (radius, radius). Horizontal
        // wins only when strictly larger, so ties (including the exact centre) go vertical, and
        // deltaY of 0 gives UP. Example: radius 50, touch (80,60) gives dx 30, dy 10, so RIGHT;
        // touch (60,80) gives DOWN.
        float deltaX = touchX - centralPoint;
        float deltaY = touchY - centralPoint;
        int direction;

        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            direction = deltaX > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
        } else {
            direction = deltaY > 0 ? DIRECTION_DOWN : DIRECTION_UP;
        }
        return direction;
    }

    private void validateTouchActionRatio() {
        if (!TextUtils.isEmpty(touchActionRatio)) {
            // The whole string must be digits, a colon, then digits: "4:3" passes, while "4:3.5"
            // or " 4:3" throw. Null or empty text skips the check.
            if (!touchActionRatio.matches("[\\d]+:[\\d]+")) {
                throw new IllegalArgumentException("touchActionDimenRatioText: " + touchActionRatio + " is wrong format. Please format like \"RockerViewWidthValue:touchActionWidthValue\"");
            }
        }
    }

    private void validateTouchIconRatio() {
        if (!TextUtils.isEmpty(touchIconRatio)) {
            if (!touchIconRatio.matches("[\\d]+:[\\d]+")) {
                throw new IllegalArgumentException("touchIconDimenRatioText: " + touchIconRatio + " is wrong format. Please format like \"RockerViewWidthValue:touchIconWidthValue\"");
            }
        }
    }

    private int computeTouchActionRadius(int parentWidth) {
        int rockerViewSizeRatioValue;
        int touchActionSizeRatioValue;
        int touchActionWidth;

        int index = touchActionRatio.indexOf(":");

        // Integer.valueOf throws NumberFormatException for digits beyond int range; a zero first
        // part is rejected just below with ArithmeticException.
        rockerViewSizeRatioValue = Integer.valueOf(touchActionRatio.substring(0, index));
        touchActionSizeRatioValue = Integer.valueOf(touchActionRatio.substring(index + 1));

        if (rockerViewSizeRatioValue == 0) {
            throw new ArithmeticException("ratioText: " + touchActionRatio);
        }

        // Integer arithmetic truncates. Example: width 200 with "4:3" gives 600 / 4 = 150, so the
        // returned radius is 75.
        touchActionWidth = parentWidth * touchActionSizeRatioValue / rockerViewSizeRatioValue;

        return touchActionWidth / 2;
    }

    /**
     * Parses the same way as computeTouchActionRadius but returns the full size, not half.
     * Example: parent 200 with "5:1" gives 40.
     */
    private int computeTouchIconSize(int parentSize) {
        int rockerViewSizeRatioValue;
        int touchIconSizeRatioValue;
        int touchIconSize;

        int index = touchIconRatio.indexOf(":");

        rockerViewSizeRatioValue = Integer.valueOf(touchIconRatio.substring(0, index));
        touchIconSizeRatioValue = Integer.valueOf(touchIconRatio.substring(index + 1));

        if (rockerViewSizeRatioValue == 0) {
            throw new ArithmeticException("ratioText: " + touchIconRatio);
        }

        touchIconSize = parentSize * touchIconSizeRatioValue / rockerViewSizeRatioValue;

        return touchIconSize;
    }

    /**
     * 判断触碰范围是否在外部背景真实范围内
     */
    private boolean isTouchInside(MotionEvent event) {
        // Compares the Euclidean distance from (radius, radius) with touchActionRadius, edge
        // included. Example: radius 100, touchActionRadius 75: (160,100) is 60 away and inside;
        // (180,160) is 100 away and outside.
        float x = event.getX();
        float y = event.getY();
        // 偏移量 deltaX与deltaY
        float deltaX = x - radius;
        float deltaY = y - radius;
        // 偏移总量
        Logger.debug(TAG, "x: " + x + ", y: " + y + ", deltaX: " + deltaX + ", deltaY: " + deltaY + ", deltaLen: " + Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)) + ", touchActionRadius: " + touchActionRadius);
        return Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)) <= touchActionRadius;
    }

    /**
     * 推送摇杆结果
     */
    private void postToRockerEventListener(final MotionEvent event) {
        // Direction is computed from the raw touch point, even when moveTouchView later clamps the
        // knob.
        int newDirection = getDirection(event.getX(), event.getY(), radius);
        Logger.debug(TAG, String.format("postToRockerEventListener: %d,%d", direction, newDirection));
        // The field direction only changes when a MSG_ROCKER_EVENT is handled, so while one is
        // queued, onRockChanged can fire on several consecutive moves.
        if (direction != newDirection && rockChangeListener != null) {
            rockChangeListener.onRockChanged(RockerView.this, newDirection);
        }
        Message message = handler.obtainMessage(MSG_ROCKER_EVENT);
        message.arg1 = newDirection;
        // Throttle: a queued event is kept when at least 200 ms have passed since the last handled
        // one or the direction is unchanged; otherwise it is replaced. Example: an event handled
        // at t=0 set UP and LEFT is queued; a RIGHT move at t=150 replaces it, but at t=250 LEFT
        // stays queued.
        if (handler.hasMessages(MSG_ROCKER_EVENT)) {
            if (System.currentTimeMillis() - lastEventTime >= LONG_PRESS_DELAY_MS
                    || direction == newDirection) {
                return;
            }
            handler.removeMessages(MSG_ROCKER_EVENT);
        }

        handler.sendMessage(message);
    }

    /**
     * 移动TouchView
     */
    private void moveTouchView(float touchX, float touchY) {
        // The knob centre is limited to touchActionRadius - touchRadius from the centre, so the
        // knob's edge stays within the active circle. Example: radius 100, touchActionRadius 75,
        // touchRadius 25 gives a limit of 50; a touch at (200,100) is 100 away, ratio 0.5, so x
        // becomes 150.
        float scaleFactor = this.touchActionRadius - this.touchRadius;
        double actionDistance = Math.sqrt(Math.pow(touchX - radius, 2) + Math.pow(touchY - radius, 2));
        //当半径大于控制半径变换touch点的位置（求交点坐标）
        if (actionDistance > scaleFactor && actionDistance != 0) {
            float ratio = (float) (scaleFactor / actionDistance);
            touchX = (touchX - radius) * ratio + radius;
            touchY = (touchY - radius) * ratio + radius;
        }

        // setX/setY position the top-left corner, so touchRadius is subtracted to centre the knob
        // on the point.
        touchView.setX(touchX - touchRadius);
        touchView.setY(touchY - touchRadius);
    }

    /**
     * 重置TouchView
     */
    private void resetTouchView() {
        // Cancels a reset still running so two animators do not compete over the knob's x and y.
        if (resetAnimator != null && resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }

        // Targets the same centred position that onLayout sets.
        PropertyValuesHolder holder_x = PropertyValuesHolder.ofFloat("x", radius - touchRadius);
        PropertyValuesHolder holder_y = PropertyValuesHolder.ofFloat("y", radius - touchRadius);
        resetAnimator = ObjectAnimator.ofPropertyValuesHolder(touchView, holder_x, holder_y);
        resetAnimator.setDuration((long) 40);
        resetAnimator.start();
    }

    /**
     * 更新方向指示图标
     */
    private void updateDirectionIcon(MotionEvent event) {
        // Rotation is 0 for up, 90 right, 180 down and -90 left, with the same tie rule as
        // getDirection so the arrow matches the reported direction; the arrow is hidden again on
        // release.
        float x = event.getX();
        float y = event.getY();
        // 偏移量 deltaX与deltaY
        float deltaX = x - radius;
        float deltaY = y - radius;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0) {
                directionIcon.setRotation(90);
            } else {
                directionIcon.setRotation(-90);
            }
        } else {
            if (deltaY > 0) {
                directionIcon.setRotation(180);
            } else {
                directionIcon.setRotation(0);
            }
        }
        directionIcon.setVisibility(VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * All three overrides produce MarginLayoutParams because measureChildWithMargins in onMeasure
     * casts children's params to that type; the copy variant keeps only width and height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params.width, params.height);
    }

    @Override
    public void handleMessage(Message message) {
        Logger.debug(TAG, "handleMessage: " + message);
        if (message.what == MSG_ROCKER_EVENT) {
            // Storing direction and time here is what postToRockerEventListener's throttle reads.
            direction = message.arg1;
            // 记录事件时间
            lastEventTime = System.currentTimeMillis();
            if (rockerEventListener != null) {
                rockerEventListener.onRockerEvent(RockerView.this, message.arg1);
            }
        } else if (message.what == MSG_HOLD) {
            if (rockChangeListener != null) {
                rockChangeListener.onRockHold(this, this.direction);
            }
        } else if (message.what == MSG_KEEP_ALIVE) {

            // Only a BasePlayerLayout parent gets showControllers and a new 3000 ms reschedule;
            // the removal first keeps a single pending copy. With any other parent the chain stops
            // after the first message.
            if (getParent() != null && getParent() instanceof BasePlayerLayout) {
                ((BasePlayerLayout) getParent()).showControllers();
                handler.removeMessages(MSG_KEEP_ALIVE);
                handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 3000);
            }
        } else {
            Logger.debug(TAG, "handleMessage: not handle , what = " + message.what);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed only when bounds change. The knob is laid out at the origin and then
        // shifted to the centre by translation, so later setX/setY calls and the reset animation
        // move it without a new layout pass.
        if (changed) {
            panelView.layout(0, 0, panelView.getMeasuredWidth(), panelView.getMeasuredHeight());
            directionIcon.layout(0, 0, panelView.getMeasuredWidth(), panelView.getMeasuredHeight());
            touchView.layout(0, 0, touchView.getMeasuredWidth(), touchView.getMeasuredHeight());
            touchView.setX(radius - touchRadius);
            touchView.setY(radius - touchRadius);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure fixes this view's own size first; every size below is derived from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Knob size priority: ratio first, then explicit width and height (both must be positive),
        // then the knob's layout params.
        if (!TextUtils.isEmpty(touchIconRatio)) {
            if (touchIconWidth > 0 && touchIconHeight > 0) {
                Log.w(TAG, "RockerView conflict attribute. touchIconWidth: " + touchIconWidth + ", touchIconHeight: " + touchIconHeight + ", are override by touchIconDimenRatioText: " + touchIconRatio);
            }

            // The ratio is applied per axis. Example: a 200x240 view with "5:1" gives a 40x48
            // knob.
            int width = computeTouchIconSize(getMeasuredWidth());
            int height = computeTouchIconSize(getMeasuredHeight());

            Logger.debug(TAG, "width: " + width + ", height: " + height + ", parent width: " + getMeasuredWidth() + ", parent height: " + getMeasuredHeight() + ", touchIconDimenRatioText: " + touchIconRatio + ", paddingLeft: " + getPaddingLeft() + ", paddingTop: " + getPaddingTop() + ", paddingRight: " + getPaddingRight() + ", paddingBottom: " + getPaddingBottom());

            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            touchView.measure(widthMeasureSpec2, heightMeasureSpec2);
        } else if (touchIconWidth > 0 && touchIconHeight > 0) {
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(touchIconWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(touchIconHeight, MeasureSpec.EXACTLY);
            touchView.measure(widthMeasureSpec2, heightMeasureSpec2);
        } else {
            ViewGroup.LayoutParams params = touchView.getLayoutParams();
            Logger.debug(TAG, "measure touch view with touch view's layoutParams " + "params.width: " + params.width + ", params.height: " + params.height);
            // The layout params' width and height are passed on through measureChildWithMargins,
            // which also accounts for the knob's margins.
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            measureChildWithMargins(touchView, widthMeasureSpec2, 0, heightMeasureSpec2, 0);
        }
        Logger.debug(TAG, "touch view width: " + touchView.getMeasuredWidth() + ", height: " + touchView.getMeasuredHeight());

        // 计算有效区域
        if (!TextUtils.isEmpty(touchActionRatio)) {
            // The active radius depends only on the width.
            this.touchActionRadius = computeTouchActionRadius(getMeasuredWidth());
        } else {
            this.touchActionRadius = (float) getMeasuredWidth() / 2;
            Log.w(TAG, "onMeasure touchActionDimenRatioText is empty. Please set it");
        }

        // The centre comes from the width alone and is used on both axes, so the height does not
        // move it.
        radius = (float) getMeasuredWidth() / 2;
        touchRadius = (float) touchView.getMeasuredWidth() / 2;
        Logger.debug(TAG, "radius: " + radius + ", touchRadius: " + touchRadius);
        Logger.debug(TAG, "measuredWidth: " + getMeasuredWidth() + ", measuredHeight: " + getMeasuredHeight());
        // Panel and arrow are measured to exactly this view's full size.
        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        measureChildWithMargins(panelView, widthMeasureSpec2, 0, heightMeasureSpec2, 0);
        measureChildWithMargins(directionIcon, widthMeasureSpec2, 0, heightMeasureSpec2, 0);

        Logger.debug(TAG, "panelView. measuredWidth: " + panelView.getMeasuredWidth() + ", measuredHeight: " + panelView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view returns false, so the gesture is ignored.
        if (!isEnabled()) {
            Logger.info(TAG, "onTouchEvent, isEnable:false");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 处理触碰向下事件（按下）
            // 判断是否处于有效区域内
            if (!isTouchInside(event)) {
                // Returning false on down means the rest of the gesture is not delivered here, so
                // move and release only arrive for presses that start inside the active circle.
                return false;
            }

            // onRockPressed is called before the direction field is updated.
            int newDirection = getDirection(event.getX(), event.getY(), radius);
            if (rockChangeListener != null) {
                rockChangeListener.onRockPressed(this, newDirection);
            }
            touchView.setPressed(true);
            // 更新图标方向
            updateDirectionIcon(event);
            direction = newDirection;
            // 移动TouchView
            moveTouchView(event.getX(), event.getY());
            // 长按监听
            handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, moveDelayMs);

            // Schedules the one-shot hold notification; the keep-alive below starts immediately.
            handler.sendEmptyMessageDelayed(MSG_HOLD, directionDelayMs);

            handler.sendEmptyMessage(MSG_KEEP_ALIVE);

            if (getParent() != null) {
                Logger.debug(TAG, "requestDisallowInterceptTouchEvent");
                // Stops parent containers from intercepting the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 处理触碰移动事件

            // 更新图标方向
            updateDirectionIcon(event);
            // 推送摇杆结果
            postToRockerEventListener(event);
            // 移动TouchView
            moveTouchView(event.getX(), event.getY());
            // Moves do no inside check; moveTouchView keeps the knob clamped even if the finger
            // leaves the circle.
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 处理触碰抬起与数据异常事件（抬起）
                Logger.debug(TAG, "\n");
                // Pending hold and keep-alive messages are removed so neither fires after release.
                handler.removeMessages(MSG_HOLD);
                handler.removeMessages(MSG_KEEP_ALIVE);

                // MSG_LONG_PRESS still being queued means release came within moveDelayMs of the
                // press; that case calls onRockReleasedAfterLongPress, otherwise onRockReleased.
                // Both compute direction from the release point, not from the stored field.
                if (handler.hasMessages(MSG_LONG_PRESS)) {
                    handler.removeMessages(MSG_LONG_PRESS);
                    if (rockChangeListener != null) {
                        rockChangeListener.onRockReleasedAfterLongPress(this, getDirection(event.getX(), event.getY(), radius));
                    }
                } else if (rockChangeListener != null) {
                    rockChangeListener.onRockReleased(this, getDirection(event.getX(), event.getY(), radius));
                }
                // 更新TouchView状态
                touchView.setPressed(false);
                // 重置TouchView中心点
                directionIcon.setVisibility(INVISIBLE);
                resetTouchView();
                // 重置方向指示
                direction = NO_DIRECTION;
                return true;
            }
        }

        // Any other action falls back to default ViewGroup handling.
        return super.onTouchEvent(event);
    }

    public void setOnRockChangeListener(OnRockChangeListener rockChangeListener) {
        this.rockChangeListener = rockChangeListener;
    }

    public void setOnRockerEventListener(OnRockerEventListener rockerEventListener) {
        this.rockerEventListener = rockerEventListener;
    }

    public interface DirectionCallback {
        void onDirection(int direction);
    }

    public interface OnRockChangeListener {
        /**
         * 监听方向变化
         */
        void onRockChanged(RockerView view, int newRocker);

        /**
         * 监听按下
         */
        void onRockPressed(RockerView view, int newRocker);

        /**
         * 监听松开
         */
        void onRockReleased(RockerView view, int direction);

        /**
         * TouchView长按监听
         */
        void onRockReleasedAfterLongPress(RockerView view, int direction);

        /**
         * Called once from MSG_HOLD with the direction stored at that time.
         */
        void onRockHold(RockerView rockerView, int direction);

        public void setDirectionCallback(DirectionCallback directionCallback);

    }

    /**
     * Receives the throttled direction delivered through handleMessage.
     */
    public interface OnRockerEventListener {
        /**
         * 监听方向变化
         */
        void onRockerEvent(RockerView view, int direction);
    }
}
