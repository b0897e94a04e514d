/*
 * Draws a horizontal playback timeline. It shows a background, masks over time outside an optional
 * min/max limit, recording bars and overlay bars (optionally split into two stacked device lanes),
 * tick marks, time labels and date labels beside local midnight. onDraw runs these steps in a
 * fixed order, so tick lines and labels land on top of the bars. Item lists are supplied through
 * setters and only read while drawing; the limits are stored as Long.MIN_VALUE when unset, and
 * they also clamp drag and fling scrolling and pick the default centre time. Scratch rects, tick
 * marks, items and lists come from pools and go back after each draw step, and label baselines are
 * recomputed on every measure pass.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.ZoomLevelController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 用于回看的时间轴。
 */
public class PVRTimeRulerView extends TimeRulerView {
    /** 文字位于居中的最长刻度上方 */
    public static final int POSITION_CENTER = 0;
    /** 文字位于居中的最长刻度下方 */
    public static final int POSITION_BELOW = 1;
    /** 文字位于时间尺上方 */
    public static final int POSITION_ABOVE = 2;
    /** 文字位于时间尺下方 */
    public static final int POSITION_OUTSIDE = 3;
    /** 不绘制零点日期 */
    public static final int DATE_DRAW_NONE = 0;
    /** 在零点附近的刻度处绘制日期 */
    public static final int DATE_DRAW_AROUND_MIDNIGHT = 1;
    /** 在零点处绘制日期 */
    public static final int DATE_DRAW_AT_MIDNIGHT = 2;
    private static final String logTag = PVRTimeRulerView.class.getSimpleName();
    /**
     * Supplies the two scratch lists that drawStackedItems fills on each call; both go back to the
     * pool before that method returns.
     */
    private TimeItem.SpanListPool<TimeItem> listPool = new TimeItem.SpanListPool<TimeItem>(3);
    /**
     * First-lane recordings: drawn as plain bars at position 1 and used by drawStackedItems as the
     * merge base for that lane. Null draws nothing.
     */
    private List<? extends TimeItem> items = null;
    /**
     * Second-lane recordings, drawn and used as a merge base only when supportDualDevice is true.
     */
    private List<? extends TimeItem> dualItems = null;
    /**
     * First-lane overlay entries, stretched by adjustItemTime before drawing; dualOverlayItems
     * plays the same role for the second lane.
     */
    private List<? extends TimeItem> overlayItems = null;
    private List<? extends TimeItem> dualOverlayItems = null;
    private Paint tickPaint = new Paint();
    /**
     * Fill colour for recording bars; the constructor replaces it with the styled attribute value.
     */
    private int labelColor = 0x00;
    private int overlayColor = 0x00;
    private Paint limitPaint = new Paint();
    private int topLabelOffset = 0;
    private int bottomLabelOffset = 0;
    /**
     * Holds one of the POSITION_ constants and selects the formula updateTimeLabelY uses for
     * timeLabelY.
     */
    private int timeLabelMode = POSITION_CENTER;
    private float timeLabelY = 0;
    /**
     * Formats the dates drawn beside midnight; it uses the default time zone until setTimeZone
     * replaces it.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Paint dateLabelPaint = new Paint();
    private int topDateOffset = 0;
    private int bottomDateOffset = 0;
    private int dateLabelMode = POSITION_CENTER;
    private float dateLabelY = 0;
    /**
     * Holds one of the DATE_DRAW_ constants; the constructor overwrites this initializer with the
     * attribute value, whose default is DATE_DRAW_NONE.
     */
    private int itemDrawMode = DATE_DRAW_AROUND_MIDNIGHT;
    /**
     * Long.MIN_VALUE means no lower limit; every use in the class checks for it before comparing.
     */
    private long minLimitTime = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means no upper limit. Item clipping and the default centre time need both
     * limits set, while masks, tick filtering and scroll clamping check each limit on its own.
     */
    private long maxLimitTime = Long.MIN_VALUE;
    /**
     * Provides the scratch TimeItem that bars are copied into before adjusting or trimming, so the
     * caller's items keep their own times.
     */
    private TimeItem.SpanPool itemPool = new TimeItem.SpanPool(4);
    /**
     * Scratch Date reused by every label formatting call while drawing.
     */
    private Date tempDate = new Date();
    /**
     * Formats the substitute label for a tick sitting exactly at maxLimitTime.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * When true, bars split into an upper lane for position 1 and a lower lane for the other
     * position, and the second-device lists are drawn as well.
     */
    private boolean supportDualDevice = false;

    /**
     * Replaces the base level controller with a ZoomLevelController, which addItem later casts
     * back to. It then reads colours, sizes, offsets and modes from the PVRTimeRulerView styleable
     * by index, each with a fallback default.
     */
    public PVRTimeRulerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        levelController = new ZoomLevelController();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PVRTimeRulerView);
        labelColor          = ta.getColor(7, Color.BLACK);
        overlayColor        = ta.getColor(8, Color.BLACK);
        int limitMaskColor  = ta.getColor(6, Color.TRANSPARENT);

        int textSize        = ta.getDimensionPixelSize(13, 20);
        int textColor       = ta.getColor(10, Color.WHITE);
        topLabelOffset      = ta.getDimensionPixelSize(12, 0);
        bottomLabelOffset   = ta.getDimensionPixelSize(11, 0);
        timeLabelMode       = ta.getInt(9, POSITION_CENTER);

        int dateTextSize    = ta.getDimensionPixelSize(4, 20);
        int dateTextColor   = ta.getColor(0, Color.WHITE);
        topDateOffset   = ta.getDimensionPixelSize(3, 0);
        bottomDateOffset= ta.getDimensionPixelSize(2, 0);
        dateLabelMode   = ta.getInt(5, POSITION_CENTER);
        itemDrawMode    = ta.getInt(1, DATE_DRAW_NONE);

        // The typed array is recycled only after every value has been copied out; the paints are
        // configured afterwards from those copies.
        ta.recycle();

        tickTextPaint.setTextSize(textSize);
        tickTextPaint.setColor(textColor);
        tickTextPaint.setAntiAlias(true);

        dateLabelPaint.setTextSize(dateTextSize);
        dateLabelPaint.setColor(dateTextColor);
        dateLabelPaint.setAntiAlias(true);

        // With the transparent default the limit masks stay invisible even when limits are set.
        limitPaint.setColor(limitMaskColor);
    }

    /**
     * 调整 item 的具体时间范围。
     * @param item 待调整的 item
     */
    private void adjustItemTime(List<TimeItem> preItems, TimeItem item) {
        // 如果某个录像距离上一个录像的起始时间短于 10 秒，则并入上一个录像；
        // 否则认为它持续 30 秒。
        TimeItem preItem = TimeItem.findPreceding(preItems, item.getStartTime());
        long timeSpan = 30000;
        long itemBeginTime = item.getStartTime();
        if (null == preItem) {
            // 前面没有起始时间早于此处的 item，则认为此 item 持续 30 秒。
            item.setEndTime(itemBeginTime + timeSpan);
            return;
        }
        // Example: a previous item runs from 100000 to 200000. An item starting at 105000 is 5000
        // ms away, so it becomes 100000 to min(130000, 200000) = 130000. One starting at 120000
        // becomes 120000 to 150000.
        long distance =  itemBeginTime - preItem.getStartTime();
        if (distance < 10000) {
            item.setStartTime(preItem.getStartTime());
            item.setEndTime(Math.min(preItem.getStartTime() + 30000, preItem.getEndTime()));
                // 将取 start + 30s 与 preItem 结束时间中较小的。
        } else {
            item.setEndTime(item.getStartTime() + 30000);
        }
    }

    /**
     * Converts the view edges to times and lets each mask method decide from those times whether
     * and where to shade; the two masks are independent and may both be drawn.
     */
    private void drawLimits(Canvas canvas) {
        long leftTime = getTimeAt(0);
        long rightTime =  getTimeAt(getWidth());

        drawMinLimitMask(canvas, leftTime, rightTime);
        drawMaxLimitMask(canvas, leftTime, rightTime);
    }

    /**
     * 绘制 minLimitTime 之前部分的蒙版。
     * @param canvas 画板。
     * @param timeLeft 时间轴起始位置（但实际时间轴不一定要到此处）。
     * @param timeRight 时间轴结束位置（但实际时间轴不一定要到此处）。
     */
    private void drawMinLimitMask(Canvas canvas, long timeLeft, long timeRight) {
        // Nothing is shaded unless a lower limit was set, and the pooled rect is only obtained
        // after this check.
        if (minLimitTime == Long.MIN_VALUE) {
            return;
        }
        Rect rect = rectPool.obtain();
        // A mask is needed only when the left edge shows time earlier than the limit; otherwise
        // the rect is simply returned to the pool.
        if (timeLeft < minLimitTime) {
            int leftInLimit = 0;
            int topInLimit = 0;
            int rightInLimit = 0;
            int bottomInLimit = 0;
            // The whole visible span lies before the limit, so everything is shaded: the padded
            // area when drawMode is 1, otherwise 0 to the full width and height.
            if (timeRight < minLimitTime) {
                if (1 == drawMode) {
                    leftInLimit = getPaddingLeft();
                    topInLimit = getPaddingTop();
                    rightInLimit = getWidth() - getPaddingRight();
                    bottomInLimit = getHeight() - getPaddingBottom();
                    rect.set(leftInLimit, topInLimit, rightInLimit, bottomInLimit);
                } else {
                    leftInLimit = getWidth();
                    topInLimit = 0;
                    rightInLimit = leftInLimit;
                    bottomInLimit = getHeight();
                    rect.set(topInLimit, topInLimit, rightInLimit, bottomInLimit);
                }

            } else {
                // Maps the limit to an x position. With width 1000, span 0 to 100000 and
                // minLimitTime 25000 this gives 250, so x 0..250 is shaded. The time difference is
                // a long, so the division is done in integers before the float conversion.
                float maxLeftInLimit = getWidth() * (minLimitTime - timeLeft) / (timeRight - timeLeft);
                if (1 == drawMode) {
                    leftInLimit = getPaddingLeft();
                    topInLimit = getPaddingTop();
                    // Clamped into the padded span, so the mask neither starts right of the right
                    // padding nor ends left of the left padding.
                    rightInLimit = Math.max(getPaddingLeft(), Math.min((int) maxLeftInLimit, getWidth() - getPaddingRight()));
                    bottomInLimit = getHeight() - getPaddingBottom();
                    rect.set(leftInLimit, topInLimit, rightInLimit, bottomInLimit);
                } else {
                    leftInLimit = 0;
                    topInLimit = 0;
                    rightInLimit = (int) maxLeftInLimit;
                    bottomInLimit = getHeight();
                    rect.set(leftInLimit, topInLimit, rightInLimit, bottomInLimit);
                }
            }
            canvas.drawRect(rect, limitPaint);
        }
        rectPool.recycle(rect);
    }

    /**
     * 调整时间范围后绘制 item 矩形.
     * @param canvas 画板。
     */
    private void drawStackedItems(Canvas canvas, List<TickMark> tickMarkList, List<? extends TimeItem> sourceItems, int color, int drawPosition) {
        // A null overlay list draws nothing, and no pooled objects are taken in that case.
        if (null == sourceItems) {
            return;
        }
        tickPaint.setColor(color);

        long timeLeft = getTimeAt(0);
        long timeRight =  getTimeAt(getWidth());

        List<TimeItem> preItems = listPool.obtain();
        List<TimeItem> realItems = listPool.obtain();
        // Position 1 merges against the first-lane recordings and any other position against the
        // second-lane ones, so overlay entries snap onto recordings of their own lane.
        List<? extends TimeItem> baseItems = (drawPosition == 1) ? items : dualItems;
        if (null != baseItems) {
            // TimeItem.collectInRange fills the pooled lists for the visible time span only, so
            // the merge search in adjustItemTime looks only at that span.
            TimeItem.collectInRange(baseItems, timeLeft, timeRight, preItems);
        }
        TimeItem.collectInRange(sourceItems, timeLeft, timeRight, realItems);

        // A single scratch item is reused for every source. Each pass starts by copying the
        // source, so adjustments never leak between items or back into the list.
        TimeItem item = itemPool.obtain();
        for (TimeItem source : realItems) {
            item.copyFrom(source);
            adjustItemTime(preItems, item);
            // Trimming happens only when both limits are set; with one limit alone the bar is
            // drawn untrimmed and the mask covers the excess.
            if (minLimitTime != Long.MIN_VALUE && maxLimitTime != Long.MIN_VALUE) {
                // 将超越限制的部分切除
                if (item.getStartTime() < minLimitTime) {
                    item.setStartTime(minLimitTime);
                }
                if (item.getEndTime() > maxLimitTime) {
                    item.setEndTime(maxLimitTime);
                }
                // An item lying wholly outside the limits ends up with start >= end and is
                // skipped.
                if (item.getStartTime() >= item.getEndTime()) {
                    continue;
                }
            }
            drawItemRect(canvas, item, tickMarkList, drawPosition);
        }
        itemPool.recycle(item);

        listPool.recycle(preItems);
        listPool.recycle(realItems);
    }

    /**
     * 绘制 maxLimitTime 之后部分的蒙版。
     * @param canvas 画板。
     * @param timeLeft 时间轴起始位置（但实际时间轴不一定要到此处）。
     * @param timeRight 时间轴结束位置（但实际时间轴不一定要到此处）。
     */
    private void drawMaxLimitMask(Canvas canvas, long timeLeft, long timeRight) {
        if (maxLimitTime == Long.MIN_VALUE) {
            return;
        }
        Rect rect = rectPool.obtain();
        // Mirror of drawMinLimitMask: it is needed only when the right edge shows time after the
        // limit, and it shades from the limit's x to the right edge.
        if (timeRight > maxLimitTime) {
            int l = 0;
            int t = 0;
            int r = 0;
            int b = 0;
            if (timeLeft > maxLimitTime) {
                if (1 != drawMode) {
                    l = 0;
                    t = 0;
                    r = getWidth();
                    b = getHeight();
                    rect.set(l, t, r, b);
                } else {
                    l = getPaddingLeft();
                    t = getPaddingTop();
                    r = getWidth() - getPaddingRight();
                    b = getHeight() - getPaddingBottom();
                    rect.set(l, t, r, b);
                }
            } else {
                // Example: width 1000, span 0 to 100000 and maxLimitTime 80000 give x 800, so
                // 800..1000 is shaded.
                float limitRightInFullScr = getWidth() * (maxLimitTime - timeLeft) / (timeRight - timeLeft);
                if (1 != drawMode) {
                    l = (int) limitRightInFullScr;
                    t = 0;
                    r = getWidth();
                    b = getHeight();
                    rect.set(l, t, r, b);
                } else {
                    l = Math.max(getPaddingLeft(), Math.min((int) limitRightInFullScr, getWidth() - getPaddingRight()));
                    t = getPaddingTop();
                    r = getWidth() - getPaddingRight();
                    b = getHeight() - getPaddingBottom();
                    rect.set(l, t, r, b);
                }
            }
            canvas.drawRect(rect, limitPaint);
        }
        rectPool.recycle(rect);
    }

    /**
     * 绘制具体的 item 矩形.
     * @param canvas 画板。
     */
    private void drawItemRect(Canvas canvas, TimeItem item, List<TickMark> tickMarkList, int drawPosition) {
        // Two ticks are needed to derive a pixels-per-millisecond scale; with fewer, nothing is
        // drawn.
        if (tickMarkList.size() < 2) {
            return;
        }
        Rect rect = rectPool.obtain();
        if (supportDualDevice) {
            // 双设备时，1 绘制在上半部分，其它绘制在下半部分。
            if (drawPosition == 1) {
                rect.top = getPaddingTop();
                // Example: height 100 with no padding gives an upper lane 0..47 and a lower lane
                // 53..100, leaving a 6-pixel gap around the middle.
                rect.bottom = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2 - 3;
            } else {
                rect.top = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2 + 3;
                rect.bottom = getHeight() - getPaddingBottom();
            }
        } else {
            rect.top = getPaddingTop();
            rect.bottom = getHeight() - getPaddingBottom();
        }
        TickMark leftMark = tickMarkList.get(0);
        TickMark rightMark = tickMarkList.get(tickMarkList.size() - 1);
        // Interpolates linearly between the first and last ticks. With the first at x 0, time 0
        // and the last at x 1000, time 100000, an item from 20000 to 50000 spans x 200..500; times
        // past either tick extrapolate beyond it.
        rect.left = (int) leftMark.getX() + (int) ((item.getStartTime() - leftMark.getTimeMillSec())
                * (rightMark.getX() - leftMark.getX())
                / (rightMark.getTimeMillSec() - leftMark.getTimeMillSec()));
        rect.right = (int) leftMark.getX() + (int) ((item.getEndTime() - leftMark.getTimeMillSec())
                * (rightMark.getX() - leftMark.getX())
                / (rightMark.getTimeMillSec() - leftMark.getTimeMillSec()));
        canvas.drawRect(rect, tickPaint);
        rectPool.recycle(rect);
    }

    /**
     * A tick exactly at the upper limit is labelled with the time 10 seconds earlier, so a limit
     * at 12:00:00 shows 11:59; every other tick keeps its own label.
     */
    private String getTickLabel(TickMark tm) {
        if (maxLimitTime != Long.MIN_VALUE) {
            if (tm.getTimeMillSec() == maxLimitTime) {
                tempDate.setTime(tm.getTimeMillSec() - 10000);
                return timeFormat.format(tempDate);
            }
        }
        return tm.getLabel();
    }

    /**
     * Both bounds are inclusive and an unset bound accepts everything; ticks and labels failing
     * this test are not drawn.
     */
    private boolean isInLimit(long timeInMillSec) {
        if (minLimitTime != Long.MIN_VALUE && timeInMillSec < minLimitTime) {
            return false;
        }
        if (maxLimitTime != Long.MIN_VALUE && timeInMillSec > maxLimitTime) {
            return false;
        }
        return true;
    }

    /**
     * Computes the date baseline from measured height, padding, font metrics and the largest tick
     * height, so it is only meaningful after measuring. Example for POSITION_CENTER: height 100,
     * padding 10 at top and bottom, largest tick 40, descent 5 and offset 2 give 10 - 7 + (80 -
     * 40) / 2 = 23.
     */
    private void updateDateLabelY() {
        Paint.FontMetrics fontMetrics = dateLabelPaint.getFontMetrics();
        if (dateLabelMode == POSITION_CENTER) {
            int paddingRuler = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            dateLabelY = getPaddingTop() - (topDateOffset + Math.abs(fontMetrics.descent)) + (paddingRuler - largestMarkHeight) / 2;
        } else if (dateLabelMode == POSITION_BELOW){
            int paddingRuler = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            dateLabelY = getMeasuredHeight() - getPaddingBottom() + Math.abs(fontMetrics.ascent) + bottomDateOffset - (paddingRuler - largestMarkHeight) / 2;
        } else if (dateLabelMode == POSITION_ABOVE){
            // The above and outside modes ignore tick height. They put the text beyond the padded
            // area: above the top padding by descent plus offset, or below the bottom padding by
            // ascent plus offset.
            dateLabelY = getPaddingTop() - (topDateOffset + Math.abs(fontMetrics.descent));
        } else if (dateLabelMode == POSITION_OUTSIDE) {
            dateLabelY = getMeasuredHeight() - getPaddingBottom() + Math.abs(fontMetrics.ascent) + bottomDateOffset;
        }
    }

    /**
     * Uses the same four placements as updateDateLabelY, but with the tick text paint and label
     * offsets; drawTickLabels draws every time label on this baseline.
     */
    private void updateTimeLabelY() {
        Paint.FontMetrics fontMetrics = tickTextPaint.getFontMetrics();
        if (timeLabelMode == POSITION_CENTER) {
            int paddingRuler = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            timeLabelY = getPaddingTop() - (topLabelOffset + Math.abs(fontMetrics.descent)) + (paddingRuler - largestMarkHeight) / 2;
        } else if (timeLabelMode == POSITION_BELOW){
            int paddingRuler = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            timeLabelY = getMeasuredHeight() - getPaddingBottom() + Math.abs(fontMetrics.ascent) + bottomLabelOffset - (paddingRuler - largestMarkHeight) / 2;
        } else if (timeLabelMode == POSITION_ABOVE){
            timeLabelY = getPaddingTop() - (topLabelOffset + Math.abs(fontMetrics.descent));
        } else if (timeLabelMode == POSITION_OUTSIDE) {
            timeLabelY = getMeasuredHeight() - getPaddingBottom() + Math.abs(fontMetrics.ascent) + bottomLabelOffset;
        }
    }

    /**
     * 处理滑动，滑动距离不超出最小、最大时间限制。
     * @param event 事件对象。
     */
    @Override
    protected boolean handleTouch(MotionEvent event) {
        // The first event of a gesture only records the start x and time, and nothing scrolls yet.
        // With scaleMode 1, the scale focus is set to the midpoint of the two pinch points in both
        // x and time.
        if (isNewTouch) {
            touchPoints.clear();
            if (1 == scaleMode) {
                float left = pinchPoints[0].getX();
                float right = pinchPoints[1].getX();
                float mid = (left + right) / 2;
                long leftTime = pinchPoints[0].getTimeMillSec();
                long rightTime = pinchPoints[1].getTimeMillSec();
                long mid2 = (leftTime + rightTime) / 2;
                scaleFocus.setX(mid);
                scaleFocus.setTimeMillSec(mid2);
            }
            dragDistance = 0;
            isNewTouch = false;
            lastTouchX = event.getX();
            touchStartTime = System.currentTimeMillis();
            return true;
        }
        // dragDistance adds up the raw movement even when the scroll is clamped, so the slop check
        // below reflects how far the finger really moved.
        dragDistance += event.getX() - lastTouchX;
        TickMarkLevel tickMarkLevel = levelController.getCurrentLevel();
        float distance = event.getX() - lastTouchX;
        // Leftward moves are bounded so the current time cannot pass maxLimitTime. With the
        // current time 300000 ms before the limit, a 60000 ms step and unitWidth 10, the bound is
        // -50, so an -80 move becomes -50; past the limit the bound is 0. Rightward moves are
        // bounded the same way by minLimitTime.
        if (maxLimitTime != Long.MIN_VALUE && event.getX() < lastTouchX ) {
            distance = Math.max(Math.min(0, unitWidth * (getCurrentTimeMillSec() - maxLimitTime) / tickMarkLevel.getStepMillis()), distance);
        } else if (minLimitTime != Long.MIN_VALUE && event.getX() > lastTouchX) {
            distance = Math.min(Math.max(0, unitWidth * (getCurrentTimeMillSec() - minLimitTime) / tickMarkLevel.getStepMillis()), distance);
        }
        // The clamped distance, not the raw one, is both recorded and scrolled, so the tracker and
        // the view stay in step.
        offsetTracker.addOffset(distance);
        scrollByDistance(distance, true);
        lastTouchX = event.getX();
        // Once the drag exceeds touchSlop, the scale focus moves to the finger's x and the time
        // under it.
        if (1 == scaleMode) {
            if (Math.abs(dragDistance) > touchSlop) {
                scaleFocus.setX(event.getX());
                scaleFocus.setTimeMillSec(getTimeAt(event.getX()));
            }
        }
        return true;
    }

    /**
     * The item only feeds the zoom controller's level choice and is not added to any drawn list;
     * requestLayout triggers a fresh measure and layout pass.
     */
    public void addItem(TimeItem item) {
        ZoomLevelController controller = (ZoomLevelController) levelController;
        controller.updateLevelForRecord(item);
        requestLayout();
    }

    /**
     * DATE_DRAW_NONE or any other value draws nothing; both remaining modes end in
     * drawDateAroundMidnight.
     */
    protected void drawMidnightLabel(Canvas canvas, TickMark tm) {
        if (itemDrawMode == DATE_DRAW_AT_MIDNIGHT) {
            drawMidnightDate(canvas, tm);
        } else if (itemDrawMode == DATE_DRAW_AROUND_MIDNIGHT) {
            drawDateAroundMidnight(canvas, tm);
        }
    }

    protected void drawMidnightTicks(Canvas canvas, List<TickMark> tickMarkList) {
        if (tickMarkList.isEmpty()) {
            return;
        }
        // A zero width means the view has not been laid out, so tick positions are not usable yet.
        if (getWidth() == 0) {
            return;
        }
        // A tick is a local midnight when its time plus the zone offset is a whole multiple of
        // 86400000 ms; for a zone at +28800000 ms, the tick at 16:00 UTC qualifies.
        for (TickMark tm : tickMarkList) {
            // 如果是零点，就绘制日期。
            if (0 == (tm.getTimeMillSec() + timeZone.getOffset(tm.getTimeMillSec())) % 86400000L) {
                drawMidnightLabel(canvas, tm);
            }
        }
    }

    /**
     * Leaves the midnight tick's own spot to its time label. The date is drawn at the nearest
     * same-level tick on each side whose label clears the midnight label, and each shows that
     * neighbour's own date, so the left one shows the previous day.
     */
    protected void drawDateAroundMidnight(Canvas canvas, TickMark tm) {
        Logger.log(logTag, "drawDateValueAroundMidnightTickMark dateTextDrawLocationY: " + dateLabelY);
        Rect rect = rectPool.obtain();
        float dateOfLast = dateLabelY;
        // 左边
        TickMark left = findLeftLabel(tm);
        if (left != null) {
            tempDate.setTime(left.getTimeMillSec());
            String label = dateFormat.format(tempDate);
            dateLabelPaint.getTextBounds(label, 0, label.length(), rect);
            canvas.drawText(label, left.getX() - rect.width() / 2, dateOfLast, dateLabelPaint);
            // Neighbour ticks come from the tick pool and belong to this method, so each is
            // returned right after its label is drawn.
            tickMarkPool.recycle(left);
        }
        TickMark right = findRightLabel(tm);
        if (right != null) {
            tempDate.setTime(right.getTimeMillSec());
            String label = dateFormat.format(tempDate);
            dateLabelPaint.getTextBounds(label, 0, label.length(), rect);
            canvas.drawText(label, right.getX() - rect.width() / 2, dateOfLast, dateLabelPaint);
            tickMarkPool.recycle(right);
        }
        rectPool.recycle(rect);
    }

    /**
     * Produces the same drawing as the around-midnight mode, so both date modes look alike unless
     * a subclass overrides one of them.
     */
    protected void drawMidnightDate(Canvas canvas, TickMark tm) {
        drawDateAroundMidnight(canvas, tm);
    }

    /**
     * 直接绘制 item 矩形，不调整时间范围.
     * @param canvas 画板。
     */
    protected void drawItemBars(Canvas canvas, List<TickMark> tickMarkList, List<? extends TimeItem> sourceItems, int color, int drawPosition) {
        if (null == sourceItems) {
            return;
        }
        tickPaint.setColor(color);
        TimeItem item = itemPool.obtain();
        long timeLeft = getTimeAt(0);
        long timeRight = getTimeAt(getWidth());
        for (TimeItem source : sourceItems) {
            if (source.getStartTime() >= timeRight && source.getEndTime() <= timeLeft) {
                continue;
            }
            // With both limits set, each bar is copied into the scratch item and trimmed, and bars
            // left empty are not drawn. Otherwise the source item is drawn as it is.
            if (minLimitTime != Long.MIN_VALUE && maxLimitTime != Long.MIN_VALUE) {
                // 将超越限制的部分切除
                item.copyFrom(source);
                if (item.getStartTime() < minLimitTime) {
                    item.setStartTime(minLimitTime);
                }
                if (item.getEndTime() > maxLimitTime) {
                    item.setEndTime(maxLimitTime);
                }
                if (item.getStartTime() < item.getEndTime()) {
                    drawItemRect(canvas, item, tickMarkList, drawPosition);
                }
                continue;
            }
            drawItemRect(canvas, source, tickMarkList, drawPosition);
        }
        itemPool.recycle(item);
    }

    @Override
    protected void computeFling() {
        // Runs only while scrollState is 4. Each step applies the scroller's movement since the
        // previous step, clamped against the limits exactly as in handleTouch.
        if (4 == scrollState) {
            if (scroller.computeScrollOffset()) {
                TickMarkLevel tickMarkLevel = levelController.getCurrentLevel();
                float distance = scroller.getCurrX() - lastScrollX;
                if (maxLimitTime != Long.MIN_VALUE && scroller.getCurrX() < lastScrollX) {
                    distance = Math.max(Math.min(0, unitWidth * (getCurrentTimeMillSec() - maxLimitTime) / tickMarkLevel.getStepMillis()), distance);
                } else if (minLimitTime != Long.MIN_VALUE && scroller.getCurrX() > lastScrollX) {
                    distance = Math.min(Math.max(0, unitWidth * (getCurrentTimeMillSec() - minLimitTime) / tickMarkLevel.getStepMillis()), distance);
                }
                offsetTracker.addOffset(distance);
                scrollByDistance(distance, false);
                lastScrollX = scroller.getCurrX();
                // Requests another frame so the next step of the fling can be applied.
                postInvalidate();
            } else {
                // When the scroller finishes, the state is reset to 0 before the stop and touch-up
                // listeners run, followed by onFlingFinished and a final redraw.
                scrollState = 0;
                scrollStopListener.onStop(stopPosition);
                if (getOnTouchSeekTimeListener() != null) {
                    getOnTouchSeekTimeListener().onTouchUp();
                }
                onFlingFinished();
                invalidate();
            }
        }
    }

    @Override
    protected void drawTickMarks(Canvas canvas, List<TickMark> tickMarkList) {
        // Zero heights are only logged; the switch below skips any level whose height is not
        // positive.
        if (largestMarkHeight == 0) {
            Log.w(logTag, "drawTickMark largestMarkHeight is invalid");
        }
        if (middleMarkHeight == 0) {
            Log.w(logTag, "drawTickMark middleMarkHeight is invalid");
        }
        for (TickMark tm : tickMarkList){
            if (!isInLimit(tm.getTimeMillSec())) {
                continue;
            }
            float startY = 0;
            float stopY = 0;
            Paint paint = null;
            // Levels 1, 2 and 3 use the largest, middle and smallest tick geometry and paints; any
            // other level is not drawn.
            switch (tm.getLevel()) {
                case 1: {
                    if (largestMarkHeight <= 0) {
                        continue;
                    }
                    startY = largestMarkTop;
                    stopY = largestMarkTop + largestMarkHeight;
                    paint = largestMarkPaint;
                    break;
                }
                case 2:{
                    if (middleMarkHeight <= 0) {
                        continue;
                    }
                    startY = middleMarkTop;
                    stopY = middleMarkTop + middleMarkHeight;
                    paint = middleMarkPaint;
                    break;
                }
                case 3:{
                    if (smallestMarkHeight <= 0) {
                        continue;
                    }
                    startY = smallestMarkTop;
                    stopY = smallestMarkTop + smallestMarkHeight;
                    paint = smallestMarkPaint;
                    break;
                }
                default:
                    continue;
            }
            canvas.drawLine(tm.getX(), startY, tm.getX(), stopY, paint);
        }
    }

    /**
     * Both edges count as visible, using the same edge times as the drawing code.
     */
    public boolean isTimeVisible(long startTimeInMillSec) {
        long leftTimeInMillSec = getTimeAt(0);
        long rightTimeInMillSec = getTimeAt(getWidth());
        return (startTimeInMillSec >= leftTimeInMillSec && startTimeInMillSec <= rightTimeInMillSec);
    }

    /**
     * An item counts as visible when it overlaps the on-screen span, touching edges included; for
     * a span of 100 to 200, an item from 50 to 150 is visible.
     */
    public <T extends TimeItem> boolean isItemVisible(T item) {
        long leftTimeInMillSec = getTimeAt(0);
        long rightTimeInMillSec = getTimeAt(getWidth());
        if (item.getStartTime() > rightTimeInMillSec) {
            return false;
        }
        if (item.getEndTime() < leftTimeInMillSec) {
            return false;
        }
        return true;
    }

    /**
     * Steps through successive ticks at tm's level until it finds one whose label's left edge is
     * at or right of tm's label's right edge, then returns it. The caller must recycle the
     * returned tick.
     */
    protected TickMark findRightLabel(TickMark tm) {
        Rect bounds = rectPool.obtain();
        String value = tm.getLabel();
        tickTextPaint.getTextBounds(value, 0, value.length(), bounds);
        float halfTextWidth = bounds.width() / 2;
        float tmRight = tm.getX() + halfTextWidth;
        TickMark current = tm;
        while (true) {
            TickMark tp = nextTickMark(current, tm.getLevel());
            String value2 = tp.getLabel();
            tickTextPaint.getTextBounds(value2, 0, value2.length(), bounds);
            float tpLeft = tp.getX() - bounds.width() / 2;
            // tm belongs to the caller, so only ticks created during this walk are returned to the
            // pool.
            if (tm != current) {
                tickMarkPool.recycle(current);
            }
            if (tpLeft >= tmRight) {
                rectPool.recycle(bounds);
                return tp;
            }
            current = tp;
        }
    }

    /**
     * Mirror of findRightLabel going backwards: it returns the first earlier same-level tick whose
     * label's right edge is at or left of tm's label's left edge. The caller recycles the result.
     */
    protected TickMark findLeftLabel(TickMark tm) {
        Rect bounds = rectPool.obtain();
        String value = tm.getLabel();
        tickTextPaint.getTextBounds(value, 0, value.length(), bounds);
        float halfTextWidth = bounds.width() / 2;
        float tmRight = tm.getX() - halfTextWidth;
        TickMark sl = tm;
        while (true) {
            TickMark tp = previousTickMark(sl, tm.getLevel());
            String value2 = tp.getLabel();
            tickTextPaint.getTextBounds(value2, 0, value2.length(), bounds);
            float tpRight = tp.getX() + bounds.width() / 2;
            if (tm != sl) {
                tickMarkPool.recycle(sl);
            }
            if (tpRight <= tmRight) {
                rectPool.recycle(bounds);
                return tp;
            }
            sl = tp;
        }
    }

    /**
     *
     * @param itemList 列表。
     */
    public void setOverlayItems(List<? extends TimeItem> itemList, int device) {
        // Any positive device selects the second-device list, while 0 and negatives select the
        // first. The list is kept by reference and read on each draw.
        if (device > 0 ) {
            dualOverlayItems = itemList;
        } else {
            overlayItems = itemList;
        }
        invalidate();
    }


    @Override
    protected long getDefaultCurrentTimeMillSec() {
        // With both limits set the default is their midpoint, e.g. limits 1000 and 5000 give 3000;
        // otherwise the base class decides.
        if (minLimitTime != Long.MIN_VALUE && maxLimitTime != Long.MIN_VALUE) { // 在设置了最大限制的情况下.
            return minLimitTime + (maxLimitTime - minLimitTime) / 2;
        } else {
            return super.getDefaultCurrentTimeMillSec();
        }
    }

    /**
     * Edge times of the view, the same span the drawing and visibility methods use.
     */
    public long getLeftTime() {
        return getTimeAt(0);
    }

    public long getRightTime() {
       return getTimeAt(getWidth());
    }

    /**
     * 设置 drawItemBars 源数据
     * @param itemList 列表。
     */
    public void setTrackItems(List<? extends TimeItem> itemList, int device) {
        // Follows the same device rule as setOverlayItems; these lists feed the plain bars and the
        // merge base of drawStackedItems.
        if (device > 0 ) {
            dualItems = itemList;
        } else {
            items = itemList;
        }
        invalidate();
    }

    /**
     * @param tickMarkList 经过布局的刻度列表。
     */
    @Override
    protected void drawTickLabels(Canvas canvas, List<TickMark> tickMarkList) {
        if (tickMarkList.isEmpty()) {
            return;
        }
        Paint.FontMetrics fontMetrics = tickTextPaint.getFontMetrics();
        // lastTextRight starts at 0, so a label whose left edge is at or before x 0 is skipped.
        // Each later label is drawn only if it starts right of the previous drawn label's right
        // edge.
        float lastTextRight = 0;
        Rect bounds = rectPool.obtain();
        float TMN = timeLabelY;
        TickMark leftTickMark = null;
        TickMark rightTickMark = null;
        for (TickMark tm : tickMarkList) {
            if (!isInLimit(tm.getTimeMillSec())) {
                continue;
            }
            if (1 != tm.getLevel()) {
                continue;
            }
            String value = getTickLabel(tm);
            tickTextPaint.getTextBounds(value, 0, value.length(), bounds);
            float left = tm.getX() - bounds.width() / 2;
            if (left > lastTextRight) {
                canvas.drawText(value, left, TMN, tickTextPaint);
                lastTextRight = tm.getX() + bounds.width() / 2;
                // leftTickMark and rightTickMark end up as the first and last labels actually
                // drawn, so both are set together.
                if (leftTickMark == null) {
                    leftTickMark = tm;
                }
                // 更新
                rightTickMark = tm;
            }
        }
        // Adds one extra label past each end, at the nearest same-level tick whose label clears
        // the outermost drawn one. Each is drawn only if it lies within the limits, and its tick
        // is recycled either way.
        if (leftTickMark != null) {
            TickMark left = findLeftLabel(leftTickMark);
            if (isInLimit(left.getTimeMillSec())) {
                String value1 = getTickLabel(left);
                tickTextPaint.getTextBounds(value1, 0, value1.length(), bounds);
                canvas.drawText(value1, left.getX() - bounds.width() / 2, TMN, tickTextPaint);
            }
            tickMarkPool.recycle(left);
            TickMark right = findRightLabel(rightTickMark);
            if (isInLimit(right.getTimeMillSec())) {
                String value2 = getTickLabel(right);
                tickTextPaint.getTextBounds(value2, 0, value2.length(), bounds);
                canvas.drawText(value2, right.getX() - bounds.width() / 2, TMN, tickTextPaint);
            }
            tickMarkPool.recycle(right);
        }
        rectPool.recycle(bounds);
    }

    /**
     * Sets both lanes at once with a single redraw.
     */
    public void setDualItemLists(List<? extends TimeItem> itemList, List<? extends TimeItem> dualItemList) {
        dualItems = dualItemList;
        items = itemList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: masks lie under the bars, bars under the tick lines, and time and date
        // labels come last so nothing covers them. Second-device bars are drawn only when
        // supportDualDevice is true.
        drawBackground(canvas);
        drawLimits(canvas);
        drawItemBars(canvas, tickMarks, items, labelColor, 1);
        drawStackedItems(canvas, tickMarks, overlayItems, overlayColor, 1);
        if (supportDualDevice) {
            drawItemBars(canvas, tickMarks, dualItems, labelColor, 2);
            drawStackedItems(canvas, tickMarks, dualOverlayItems, overlayColor, 2);
        }

        drawTickMarks(canvas, tickMarks);
        drawTickLabels(canvas, tickMarks);
        drawMidnightTicks(canvas, tickMarks);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Label baselines depend on the measured height and padding, so they are refreshed after
        // every measure.
        updateTimeLabelY();
        updateDateLabelY();
    }

    public void setLimitMaxTime(long limitMaxTimeInMillSec) {
        this.maxLimitTime = limitMaxTimeInMillSec;
        // A redraw is requested only when the new value exceeds the current minimum;
        // setLimitMinTime requests none.
        if (limitMaxTimeInMillSec > minLimitTime) {
            invalidate();
        }
        Date date = new Date(limitMaxTimeInMillSec);
        // A separate formatter in the view's time zone is built just for the log line.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        String res = dateFormat.format(date);
        Logger.log(logTag, "setLimitMaxTime limitMaxTime: " + res);
    }

    public void setLimitMinTime(long limitMinTimeInMillSec) {
        this.minLimitTime = limitMinTimeInMillSec;
        Date date = new Date(limitMinTimeInMillSec);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        String res = dateFormat.format(date);
        Logger.log(logTag, "setLimitMinTime limitMinTime: " + res);
    }

    public void setMessageItemList(List<? extends TimeItem> messageItemList) {
        // Shortcut that sets the first-device overlay list.
        setOverlayItems(messageItemList, 0);
    }

    /**
     * The lane layout changes only from the next draw; no redraw is requested here.
     */
    public void setSupportDualDevice(boolean supportDualDevice) {
        this.supportDualDevice = supportDualDevice;
    }

    @Override
    public void setTimeZone(TimeZone tz) {
        // A null zone is ignored. Otherwise the base class, both label formatters and the view
        // switch together, so midnight detection and the formatted times and dates agree.
        if (tz == null) {
            return;
        }
        super.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        dateFormat.setTimeZone(tz);
        invalidate();
    }

    public void setVideoItemList(List<? extends TimeItem> videoItemList) {
        // Shortcut that sets the first-device recording list.
        setTrackItems(videoItemList, 0);
    }
}
