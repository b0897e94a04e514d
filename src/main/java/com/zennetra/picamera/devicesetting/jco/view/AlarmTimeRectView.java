package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The alarm schedule of a week as a grid: one row per day (seven), one cell per hour (24). Each
 * day is an int whose bit h is set when the alarm is on during hour h. A tap on a cell toggles
 * it; dragging afterwards gives the cells passed over the same state.
 */
public class AlarmTimeRectView extends View {

    private static final int DAYS = 7;
    private static final int HOURS = 24;

    private final int[] weekDays = new int[DAYS];
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private boolean dragValue;

    public AlarmTimeRectView(Context context) {
        this(context, null);
    }

    public AlarmTimeRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
    }

    /** Shows the schedule: entry d holds day d's hour bits; missing days are cleared. */
    public void setDataFromIntBit(int[] days) {
        for (int d = 0; d < DAYS; d++) {
            weekDays[d] = days != null && d < days.length ? days[d] : 0;
        }
        invalidate();
    }

    /** The schedule shown now, one int of hour bits per day. */
    public int[] getWeekDaysAsIntBit() {
        return weekDays.clone();
    }

    private boolean isSet(int day, int hour) {
        return (weekDays[day] & (1 << hour)) != 0;
    }

    private void set(int day, int hour, boolean on) {
        if (on) {
            weekDays[day] |= 1 << hour;
        } else {
            weekDays[day] &= ~(1 << hour);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = width * DAYS / HOURS * 2;
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / (float) HOURS;
        float ch = getHeight() / (float) DAYS;
        cellPaint.setColor(0xff1e88e5);
        for (int d = 0; d < DAYS; d++) {
            for (int h = 0; h < HOURS; h++) {
                if (isSet(d, h)) {
                    canvas.drawRect(h * cw, d * ch, (h + 1) * cw, (d + 1) * ch, cellPaint);
                }
            }
        }
        for (int d = 0; d <= DAYS; d++) {
            canvas.drawLine(0, d * ch, getWidth(), d * ch, linePaint);
        }
        for (int h = 0; h <= HOURS; h++) {
            canvas.drawLine(h * cw, 0, h * cw, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int hour = (int) (event.getX() * HOURS / getWidth());
        int day = (int) (event.getY() * DAYS / getHeight());
        boolean inside = hour >= 0 && hour < HOURS && day >= 0 && day < DAYS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    return false;
                }
                dragValue = !isSet(day, hour);
                set(day, hour, dragValue);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inside) {
                    set(day, hour, dragValue);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
