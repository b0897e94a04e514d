package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.zennetra.picamera.pvr.TimeItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A horizontal time ruler. The current time sits at the pivot (the middle unless set); one ruler
 * unit of unitWidth pixels stands for the current level's step. Dragging moves the time, a fling
 * keeps it moving, and a two-finger pinch scales the unit and changes level when it gets too wide
 * or too narrow.
 */
public class TimeRulerView extends View {
    /** Reports the ruler's time whenever it changes. */
    public interface OnTimeChangeListener {
        void onTimeChanged(long timeMillSec);
    }

    /** A drag (and the fling after it) starting and ending. */
    public interface SeekListener {
        void onSeekStart(long timeMillSec);

        void onSeekFinish(long timeMillSec, SeekDirection direction);

        void onTouchUp();
    }

    /** A pinch starting and ending. */
    public interface ZoomListener {
        void onZoomStart(long timeMillSec);

        void onZoomFinish(long timeMillSec);
    }

    /** The level changing during a pinch (anchor), and the unit scaling within a level. */
    public interface TickListener {
        void onZoomAnchor(TickMarkLevel tickMarkLevel, float tickStep, TickMarkLevel anchorTickMarkLevel);

        void onZoomChange(TickMarkLevel tickMarkLevel, float tickStep);
    }

    protected interface ScrollStopListener {
        void onStop(long timeMillSec);
    }

    /** A mark on the ruler: where, what time, which size (1 largest..3 smallest) and its label. */
    public class TickMark {
        private float x;
        private long timeMillSec;
        private int level;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public long getTimeMillSec() {
            return timeMillSec;
        }

        public void setTimeMillSec(long timeMillSec) {
            this.timeMillSec = timeMillSec;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLabel() {
            labelDate.setTime(timeMillSec);
            return labelFormat.format(labelDate);
        }
    }

    protected class TickMarkPool {
        private final List<TickMark> free = new ArrayList<>();

        public TickMark obtain() {
            return free.isEmpty() ? new TickMark() : free.remove(free.size() - 1);
        }

        public void recycle(TickMark tm) {
            if (tm != null && !free.contains(tm)) free.add(tm);
        }
    }

    protected static class RectPool {
        private final List<Rect> free = new ArrayList<>();

        public Rect obtain() {
            return free.isEmpty() ? new Rect() : free.remove(free.size() - 1);
        }

        public void recycle(Rect rect) {
            rect.setEmpty();
            free.add(rect);
        }
    }

    /** Sums the moves of one gesture to tell its direction. */
    protected static class OffsetTracker {
        private float sum;

        public void reset() {
            sum = 0;
        }

        public void addOffset(float offset) {
            sum += offset;
        }

        /** A move to the left shows later times. */
        public int getDirection() {
            if (sum < 0) return SeekDirection.FORWARD;
            if (sum > 0) return SeekDirection.BACKWARD;
            return SeekDirection.NONE;
        }
    }

    protected static final int SCROLL_IDLE = 0;
    protected static final int SCROLL_DRAG = 1;
    protected static final int SCROLL_ZOOM = 2;
    protected static final int SCROLL_FLING = 4;

    protected ZoomController levelController;
    protected final Paint tickTextPaint = new Paint();
    protected final Paint largestMarkPaint = new Paint();
    protected final Paint middleMarkPaint = new Paint();
    protected final Paint smallestMarkPaint = new Paint();
    protected final RectPool rectPool = new RectPool();
    protected final TickMarkPool tickMarkPool = new TickMarkPool();
    protected final List<TickMark> tickMarks = new ArrayList<>();
    protected final List<TickMark> touchPoints = new ArrayList<>();
    protected final TickMark[] pinchPoints = {new TickMark(), new TickMark()};
    protected final TickMark scaleFocus = new TickMark();
    protected final OffsetTracker offsetTracker = new OffsetTracker();
    protected final OverScroller scroller;
    protected TimeZone timeZone = TimeZone.getDefault();
    /** 1: marks and masks stay inside the padding. */
    protected int drawMode = 0;
    /** 1 while two fingers are down. */
    protected int scaleMode = 0;
    protected int scrollState = SCROLL_IDLE;
    protected boolean isNewTouch = false;
    protected float lastTouchX;
    protected float dragDistance;
    protected long touchStartTime;
    protected int lastScrollX;
    protected long stopPosition;
    protected float unitWidth;
    protected final float minUnitWidth;
    protected final float maxUnitWidth;
    protected final int touchSlop;
    protected int largestMarkHeight;
    protected int middleMarkHeight;
    protected int smallestMarkHeight;
    protected int largestMarkTop;
    protected int middleMarkTop;
    protected int smallestMarkTop;
    protected ScrollStopListener scrollStopListener = new ScrollStopListener() {
        @Override
        public void onStop(long timeMillSec) {
            finishSeek();
        }
    };

    private final DateFormat labelFormat = new SimpleDateFormat("HH:mm");
    private final Date labelDate = new Date();
    private final Paint baselinePaint = new Paint();
    private long currentTimeMillSec = Long.MIN_VALUE;
    private float pivotX = -1;
    private float pinchSpan;
    private boolean zooming;
    private boolean touching;
    private boolean seeking;
    private TimeItem currentTimeItem;
    private VelocityTracker velocityTracker;
    private OnTimeChangeListener timeChangeListener;
    private SeekListener seekListener;
    private ZoomListener zoomListener;
    private TickListener tickListener;

    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        unitWidth = 12 * density;
        minUnitWidth = 6 * density;
        maxUnitWidth = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
        tickTextPaint.setColor(Color.WHITE);
        tickTextPaint.setTextSize(10 * density);
        largestMarkPaint.setColor(Color.LTGRAY);
        largestMarkPaint.setStrokeWidth(density);
        middleMarkPaint.setColor(Color.GRAY);
        middleMarkPaint.setStrokeWidth(density);
        smallestMarkPaint.setColor(Color.GRAY);
        smallestMarkPaint.setStrokeWidth(density / 2);
        baselinePaint.setColor(Color.GRAY);
        labelFormat.setTimeZone(timeZone);
    }

    // ---- time and pixels

    protected long getDefaultCurrentTimeMillSec() {
        return System.currentTimeMillis();
    }

    public long getCurrentTimeMillSec() {
        if (currentTimeMillSec == Long.MIN_VALUE) {
            currentTimeMillSec = getDefaultCurrentTimeMillSec();
        }
        return currentTimeMillSec;
    }

    public void setCurrentTimeMillSec(long timeMillSec) {
        currentTimeMillSec = timeMillSec;
        onTimeChanged();
    }

    public void setCurrentTimeItem(TimeItem item) {
        currentTimeItem = item;
        invalidate();
    }

    public TimeItem getCurrentTimeItem() {
        return currentTimeItem;
    }

    /** The x the current time is drawn at: the given offset, or the middle. */
    public void setRulerPivotMode(int pivotX) {
        this.pivotX = pivotX;
        layoutTickMarks();
        invalidate();
    }

    protected float getPivotXPosition() {
        return pivotX >= 0 ? pivotX : getWidth() / 2f;
    }

    public long getTimeAt(float x) {
        long step = levelController.getCurrentLevel().getStepMillis();
        return getCurrentTimeMillSec() + (long) ((x - getPivotXPosition()) * step / unitWidth);
    }

    protected float getXAt(long timeMillSec) {
        long step = levelController.getCurrentLevel().getStepMillis();
        return getPivotXPosition() + (timeMillSec - getCurrentTimeMillSec()) * unitWidth / step;
    }

    /** Pixels that a time span takes at the current zoom. */
    public int timeLengthToPixels(long timeLength) {
        return (int) (timeLength * unitWidth / levelController.getCurrentLevel().getStepMillis());
    }

    /** Pixels that a time span takes at the given level with the given unit width. */
    public float getTickDistance(TickMarkLevel level, float tickStep, long timeLength) {
        return timeLength * tickStep / level.getStepMillis();
    }

    public TickMarkLevel getCurrentLevel() {
        return levelController.getCurrentLevel();
    }

    public void setTimeZone(TimeZone tz) {
        timeZone = tz;
        labelFormat.setTimeZone(tz);
        layoutTickMarks();
        invalidate();
    }

    // ---- state

    public boolean isTouching() {
        return touching;
    }

    public boolean isZooming() {
        return zooming;
    }

    public boolean isDragging() {
        return scrollState == SCROLL_DRAG || scrollState == SCROLL_FLING;
    }

    /** From a finger going down until the seek it started has finished. */
    public boolean isTouchSeekMode() {
        return touching || seeking;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void setOnTouchSeekTimeListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public SeekListener getOnTouchSeekTimeListener() {
        return seekListener;
    }

    public void setOnTouchZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setOnTickMarkLevelChangeListener(TickListener listener) {
        this.tickListener = listener;
    }

    // ---- tick marks

    private int levelAt(TickMarkLevel level, long time) {
        return level.getTickLevel(time + timeZone.getOffset(time));
    }

    /** Lays the marks of the current level out over the view (one a unit, 0-level ones left out). */
    protected void layoutTickMarks() {
        for (TickMark tm : tickMarks) {
            tickMarkPool.recycle(tm);
        }
        tickMarks.clear();
        if (getWidth() == 0) {
            return;
        }
        TickMarkLevel level = levelController.getCurrentLevel();
        long step = level.getStepMillis();
        long left = getTimeAt(-unitWidth);
        long right = getTimeAt(getWidth() + unitWidth);
        long offset = timeZone.getOffset(left);
        long t = Math.floorDiv(left + offset, step) * step - offset;
        for (; t <= right; t += step) {
            int lv = levelAt(level, t);
            if (lv == 0) {
                continue;
            }
            TickMark tm = tickMarkPool.obtain();
            tm.setTimeMillSec(t);
            tm.setX(getXAt(t));
            tm.setLevel(lv);
            tickMarks.add(tm);
        }
    }

    private TickMark walkTickMark(TickMark from, int level, int sign) {
        TickMarkLevel tml = levelController.getCurrentLevel();
        long step = tml.getStepMillis();
        long t = from.getTimeMillSec();
        for (int i = 0; i < 100000; i++) {
            t += sign * step;
            int lv = levelAt(tml, t);
            if (lv != 0 && lv <= level) {
                break;
            }
        }
        TickMark tm = tickMarkPool.obtain();
        tm.setTimeMillSec(t);
        tm.setX(getXAt(t));
        tm.setLevel(levelAt(tml, t));
        return tm;
    }

    /** The next mark right of tm at its level or larger; the caller recycles it. */
    protected TickMark nextTickMark(TickMark tm, int level) {
        return walkTickMark(tm, level, 1);
    }

    protected TickMark previousTickMark(TickMark tm, int level) {
        return walkTickMark(tm, level, -1);
    }

    // ---- layout and drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int ruler = h - getPaddingTop() - getPaddingBottom();
        largestMarkHeight = ruler * 3 / 5;
        middleMarkHeight = ruler * 2 / 5;
        smallestMarkHeight = ruler / 4;
        largestMarkTop = getPaddingTop() + (ruler - largestMarkHeight) / 2;
        middleMarkTop = getPaddingTop() + (ruler - middleMarkHeight) / 2;
        smallestMarkTop = getPaddingTop() + (ruler - smallestMarkHeight) / 2;
        layoutTickMarks();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void drawBackground(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, baselinePaint);
    }

    protected void drawTickMarks(Canvas canvas, List<TickMark> tickMarkList) {
        for (TickMark tm : tickMarkList) {
            int height = tm.getLevel() == 1 ? largestMarkHeight : tm.getLevel() == 2 ? middleMarkHeight : smallestMarkHeight;
            float top = (getHeight() - height) / 2f;
            Paint paint = tm.getLevel() == 1 ? largestMarkPaint : tm.getLevel() == 2 ? middleMarkPaint : smallestMarkPaint;
            canvas.drawLine(tm.getX(), top, tm.getX(), top + height, paint);
        }
    }

    protected void drawTickLabels(Canvas canvas, List<TickMark> tickMarkList) {
        for (TickMark tm : tickMarkList) {
            if (tm.getLevel() == 1) {
                canvas.drawText(tm.getLabel(), tm.getX(), getPaddingTop() + tickTextPaint.getTextSize(), tickTextPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawTickMarks(canvas, tickMarks);
        drawTickLabels(canvas, tickMarks);
    }

    // ---- moving

    /** Moves the ruler by a pixel distance (positive shows earlier times). */
    protected void scrollByDistance(float distance, boolean byUser) {
        long step = levelController.getCurrentLevel().getStepMillis();
        currentTimeMillSec = getCurrentTimeMillSec() - (long) (distance * step / unitWidth);
        stopPosition = currentTimeMillSec;
        onTimeChanged();
    }

    private void onTimeChanged() {
        layoutTickMarks();
        invalidate();
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChanged(currentTimeMillSec);
        }
    }

    /** One finger moving: the ruler follows it. */
    protected boolean handleTouch(MotionEvent event) {
        if (isNewTouch) {
            isNewTouch = false;
            dragDistance = 0;
            lastTouchX = event.getX();
            touchStartTime = System.currentTimeMillis();
            return true;
        }
        float distance = event.getX() - lastTouchX;
        dragDistance += distance;
        offsetTracker.addOffset(distance);
        scrollByDistance(distance, true);
        lastTouchX = event.getX();
        return true;
    }

    @Override
    public void computeScroll() {
        computeFling();
    }

    protected void computeFling() {
        if (scrollState != SCROLL_FLING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            float distance = scroller.getCurrX() - lastScrollX;
            offsetTracker.addOffset(distance);
            scrollByDistance(distance, false);
            lastScrollX = scroller.getCurrX();
            postInvalidate();
        } else {
            scrollState = SCROLL_IDLE;
            scrollStopListener.onStop(stopPosition);
            if (seekListener != null) {
                seekListener.onTouchUp();
            }
            onFlingFinished();
            invalidate();
        }
    }

    protected void onFlingFinished() {
    }

    private void finishSeek() {
        if (!seeking) {
            return;
        }
        seeking = false;
        SeekDirection direction = new SeekDirection();
        direction.setDirection(offsetTracker.getDirection());
        offsetTracker.reset();
        if (seekListener != null) {
            seekListener.onSeekFinish(getCurrentTimeMillSec(), direction);
        }
    }

    /** Scales the unit by a pinch, switching level past the unit's bounds. */
    private void zoomBy(float scale) {
        TickMarkLevel old = levelController.getCurrentLevel();
        float pxPerMs = unitWidth / old.getStepMillis();
        float width = unitWidth * scale;
        boolean changed = false;
        if (width > maxUnitWidth && levelController.zoomOut()) {
            changed = true;
        } else if (width < minUnitWidth && levelController.zoomIn()) {
            changed = true;
        }
        TickMarkLevel level = levelController.getCurrentLevel();
        if (changed) {
            unitWidth = pxPerMs * scale * level.getStepMillis();
            if (tickListener != null) {
                tickListener.onZoomAnchor(level, unitWidth, old);
            }
        } else {
            unitWidth = Math.max(minUnitWidth, Math.min(maxUnitWidth, width));
            if (tickListener != null) {
                tickListener.onZoomChange(level, unitWidth);
            }
        }
        if (scaleMode == 1) {
            // the time under the pinch focus stays under it
            long step = level.getStepMillis();
            currentTimeMillSec = scaleFocus.getTimeMillSec() - (long) ((scaleFocus.getX() - getPivotXPosition()) * step / unitWidth);
        }
        onTimeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                if (scrollState == SCROLL_FLING) {
                    scrollStopListener.onStop(stopPosition);
                    if (seekListener != null) {
                        seekListener.onTouchUp();
                    }
                }
                touching = true;
                seeking = true;
                isNewTouch = true;
                scaleMode = 0;
                offsetTracker.reset();
                scrollState = SCROLL_DRAG;
                if (seekListener != null) {
                    seekListener.onSeekStart(getCurrentTimeMillSec());
                }
                handleTouch(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    scaleMode = 1;
                    zooming = true;
                    scrollState = SCROLL_ZOOM;
                    pinchSpan = Math.abs(event.getX(0) - event.getX(1));
                    for (int i = 0; i < 2; i++) {
                        pinchPoints[i].setX(event.getX(i));
                        pinchPoints[i].setTimeMillSec(getTimeAt(event.getX(i)));
                    }
                    scaleFocus.setX((event.getX(0) + event.getX(1)) / 2);
                    scaleFocus.setTimeMillSec(getTimeAt(scaleFocus.getX()));
                    if (zoomListener != null) {
                        zoomListener.onZoomStart(getCurrentTimeMillSec());
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaleMode == 1 && event.getPointerCount() >= 2) {
                    float span = Math.abs(event.getX(0) - event.getX(1));
                    if (pinchSpan > 0 && span > 0) {
                        zoomBy(span / pinchSpan);
                    }
                    pinchSpan = span;
                } else if (scaleMode == 0) {
                    handleTouch(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (scaleMode == 1) {
                    scaleMode = 2;
                    zooming = false;
                    if (zoomListener != null) {
                        zoomListener.onZoomFinish(getCurrentTimeMillSec());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                zooming = false;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scaleMode == 0 && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    scrollState = SCROLL_FLING;
                    lastScrollX = 0;
                    scroller.fling(0, 0, (int) velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    postInvalidate();
                } else {
                    scrollState = SCROLL_IDLE;
                    finishSeek();
                    // the gesture ends after its seek (a fling's seek comes when it stops)
                    if (seekListener != null) {
                        seekListener.onTouchUp();
                    }
                }
                scaleMode = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
