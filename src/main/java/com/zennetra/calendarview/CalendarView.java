package com.zennetra.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a title row (tap its left or right third, or fling, to change month), the
 * week-day row and a 6x7 grid of days. Days outside the range, or refused by the intercept
 * listener, can't be selected; days in the scheme map carry a dot.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        /** true: the day can't be selected. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /** Set: a tap on a day without scheme goes here instead of selecting it. */
    public interface OnNonSchemeInterceptListener {
        void onNonSchemeInterceptClick(Calendar calendar);
    }

    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private static final int ROWS = 8;

    private final Calendar current;
    private int displayYear;
    private int displayMonth;
    private Calendar minCalendar = new Calendar(1971, 1, 1);
    private Calendar maxCalendar = new Calendar(2099, 12, 31);
    private Calendar selectedCalendar;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarInterceptListener interceptListener;
    private OnNonSchemeInterceptListener nonSchemeInterceptListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final GestureDetector gestureDetector;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        current = new Calendar(System.currentTimeMillis(), null);
        current.setScheme(null);
        displayYear = current.getYear();
        displayMonth = current.getMonth();
        selectedCalendar = copy(current);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    scrollToNext();
                } else {
                    scrollToPre();
                }
                return true;
            }
        });
    }

    public int getCurYear() {
        return current.getYear();
    }

    public int getCurMonth() {
        return current.getMonth();
    }

    public int getCurDay() {
        return current.getDay();
    }

    /** The month shown now. */
    public int getDisplayYear() {
        return displayYear;
    }

    public int getDisplayMonth() {
        return displayMonth;
    }

    /** Never null: an empty Calendar (time 0) when nothing is selected. */
    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    public void clearSingleSelect() {
        selectedCalendar = new Calendar();
        invalidate();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minCalendar = new Calendar(minYear, minMonth, minDay);
        maxCalendar = new Calendar(maxYear, maxMonth, maxDay);
        int shown = displayYear * 100 + displayMonth;
        if (shown < minYear * 100 + minMonth) {
            showMonth(minYear, minMonth);
        } else if (shown > maxYear * 100 + maxMonth) {
            showMonth(maxYear, maxMonth);
        }
        invalidate();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            for (Calendar c : schemeDates.values()) {
                schemes.put(c.toString(), c);
            }
        }
        invalidate();
    }

    public void clearSchemeDate() {
        schemes.clear();
        invalidate();
    }

    public void scrollToCurrent() {
        scrollToCalendar(current.getYear(), current.getMonth(), current.getDay(), false, true);
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false, true);
    }

    /**
     * Shows the day's month and selects the day (when it can be selected); the select listener
     * hears it (isClick false) when invokeListener.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        Calendar target = schemed(new Calendar(year, month, day));
        showMonth(year, month);
        if (inRange(target) && !intercepted(target)) {
            selectedCalendar = target;
            if (invokeListener && selectListener != null) {
                selectListener.onCalendarSelect(selectedCalendar, false);
            }
        }
        invalidate();
    }

    public void scrollToNext() {
        int y = displayMonth == 12 ? displayYear + 1 : displayYear;
        int m = displayMonth == 12 ? 1 : displayMonth + 1;
        if (y * 100 + m <= maxCalendar.getYear() * 100 + maxCalendar.getMonth()) {
            showMonth(y, m);
        }
    }

    public void scrollToPre() {
        int y = displayMonth == 1 ? displayYear - 1 : displayYear;
        int m = displayMonth == 1 ? 12 : displayMonth - 1;
        if (y * 100 + m >= minCalendar.getYear() * 100 + minCalendar.getMonth()) {
            showMonth(y, m);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.interceptListener = listener;
        invalidate();
    }

    public void setOnNonSchemeInterceptListener(OnNonSchemeInterceptListener listener) {
        this.nonSchemeInterceptListener = listener;
    }

    /**
     * What a tap on the day does: out of range, intercepted, no scheme (with that listener set),
     * or select it. A second tap on the selected day hands the same instance to the listener.
     */
    public void performDayClick(int year, int month, int day) {
        Calendar target = schemed(new Calendar(year, month, day));
        if (!inRange(target)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(target);
            }
            return;
        }
        if (intercepted(target)) {
            interceptListener.onCalendarInterceptClick(target, true);
            return;
        }
        if (nonSchemeInterceptListener != null && !target.hasScheme()) {
            nonSchemeInterceptListener.onNonSchemeInterceptClick(target);
            return;
        }
        if (!target.equals(selectedCalendar)) {
            selectedCalendar = target;
        }
        if (target.getYear() != displayYear || target.getMonth() != displayMonth) {
            showMonth(target.getYear(), target.getMonth());
        }
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selectedCalendar, true);
        }
    }

    private void showMonth(int year, int month) {
        boolean changed = year != displayYear || month != displayMonth;
        displayYear = year;
        displayMonth = month;
        invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private Calendar schemed(Calendar c) {
        Calendar s = schemes.get(c.toString());
        if (s != null) {
            c.setScheme(s.getScheme());
        }
        return c;
    }

    private boolean inRange(Calendar c) {
        return c.compareTo(minCalendar) >= 0 && c.compareTo(maxCalendar) <= 0;
    }

    private boolean intercepted(Calendar c) {
        return interceptListener != null && interceptListener.onCalendarIntercept(c);
    }

    private static Calendar copy(Calendar c) {
        return new Calendar(c.getYear(), c.getMonth(), c.getDay());
    }

    private void onTap(float x, float y) {
        float cellWidth = getWidth() / 7f;
        int row = (int) (y / rowHeight);
        if (row == 0) {
            if (x < getWidth() / 3f) {
                scrollToPre();
            } else if (x > getWidth() * 2 / 3f) {
                scrollToNext();
            }
            return;
        }
        if (row < 2 || cellWidth <= 0) {
            return;
        }
        int index = (row - 2) * 7 + (int) (x / cellWidth) - CalendarUtil.getFirstDayColumn(displayYear, displayMonth);
        if (index >= 0 && index < CalendarUtil.getMonthDaysCount(displayYear, displayMonth)) {
            performDayClick(displayYear, displayMonth, index + 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (rowHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float baseline = rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setFakeBoldText(true);
        canvas.drawText("<", cellWidth / 2, baseline, textPaint);
        canvas.drawText(">", getWidth() - cellWidth / 2, baseline, textPaint);
        canvas.drawText(String.format(Locale.US, "%04d-%02d", displayYear, displayMonth), getWidth() / 2f, baseline, textPaint);
        textPaint.setFakeBoldText(false);
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), rowHeight + baseline, textPaint);
        }
        int first = CalendarUtil.getFirstDayColumn(displayYear, displayMonth);
        int days = CalendarUtil.getMonthDaysCount(displayYear, displayMonth);
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = cellWidth * (cell % 7 + 0.5f);
            float top = rowHeight * (2 + cell / 7);
            Calendar day = schemed(new Calendar(displayYear, displayMonth, d));
            boolean enabled = inRange(day) && !intercepted(day);
            if (day.equals(selectedCalendar)) {
                fillPaint.setColor(0xFF1E88E5);
                canvas.drawCircle(cx, top + rowHeight / 2, rowHeight * 0.4f, fillPaint);
                textPaint.setColor(Color.WHITE);
            } else if (!enabled) {
                textPaint.setColor(0xFFBDBDBD);
            } else if (day.equals(current)) {
                textPaint.setColor(0xFF1E88E5);
            } else {
                textPaint.setColor(0xFF212121);
            }
            canvas.drawText(String.valueOf(d), cx, top + baseline, textPaint);
            if (day.hasScheme()) {
                fillPaint.setColor(0xFFFF9800);
                canvas.drawCircle(cx, top + rowHeight * 0.85f, rowHeight * 0.06f, fillPaint);
            }
        }
    }
}
