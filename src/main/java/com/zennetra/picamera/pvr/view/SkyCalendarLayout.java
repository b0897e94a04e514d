package com.zennetra.picamera.pvr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;

import java.util.Map;

/**
 * The month calendar of the playback screens' date popups: a CalendarView whose days with
 * recordings carry a scheme, limited to the range the screen can play. It tells its host when a
 * day has been picked (the finger lifted after a selecting tap) and when the area around it is
 * touched, so the host can close the popup.
 */
public class SkyCalendarLayout extends FrameLayout {

    /** Hosts override the hooks they use (they name them in two ways). */
    public interface CalendarTouchCallback {
        /** A finger went down on the calendar (true) or lifted after picking a day (false). */
        default void onTouchChange(boolean isTouching) {
        }

        /** The area around the calendar was touched. */
        default void onTouchOutside(View view) {
        }

        /** A day was picked (false) or the area around the calendar was touched (true). */
        default void onCalendarTouch(boolean outSideTouched) {
        }

        /** A day of the month view was picked. */
        default void onCalendarClick(View monthView) {
        }
    }

    private final CalendarView calendarView;
    private CalendarTouchCallback touchCallback;
    private CalendarView.OnCalendarSelectListener selectListener;

    public SkyCalendarLayout(Context context) {
        this(context, null);
    }

    public SkyCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                if (selectListener != null) {
                    selectListener.onCalendarOutOfRange(calendar);
                }
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                if (selectListener != null) {
                    selectListener.onCalendarSelect(calendar, isClick);
                }
                if (isClick && touchCallback != null) {
                    touchCallback.onTouchChange(false);
                    touchCallback.onCalendarClick(calendarView);
                    touchCallback.onCalendarTouch(false);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof View) {
            // The popup's backdrop: a touch there is outside the calendar.
            ((View) getParent()).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchCallback != null) {
                        touchCallback.onTouchOutside(v);
                        touchCallback.onCalendarTouch(true);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchCallback != null) {
            touchCallback.onTouchChange(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSkyCalendarLayoutTouchCallback(CalendarTouchCallback callback) {
        this.touchCallback = callback;
    }

    public void setOnCalendarSelectListener(CalendarView.OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(CalendarView.OnMonthChangeListener listener) {
        calendarView.setOnMonthChangeListener(listener);
    }

    public void setOnNonSchemeInterceptListener(CalendarView.OnNonSchemeInterceptListener listener) {
        calendarView.setOnNonSchemeInterceptListener(listener);
    }

    /** The days with recordings (keyed by Calendar.toString()). */
    public void setSchemeCalender(Map<String, Calendar> schemes) {
        calendarView.setSchemeDate(schemes);
    }

    /** The days that can be picked, first to last. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        calendarView.setRange(minYear, minMonth, minDay, maxYear, maxMonth, maxDay);
    }

    public void setSelectRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        setRange(minYear, minMonth, minDay, maxYear, maxMonth, maxDay);
    }

    /** Shows and selects the day of the time, without telling the select listener. */
    public void setSelectedCalendarTime(long timeMillSec) {
        Calendar day = new Calendar(timeMillSec, null);
        calendarView.scrollToCalendar(day.getYear(), day.getMonth(), day.getDay(), false, false);
    }

    public int getCurYear() {
        return calendarView.getCurYear();
    }

    public int getCurMonth() {
        return calendarView.getCurMonth();
    }

    public int getDisplayYear() {
        return calendarView.getDisplayYear();
    }

    public int getDisplayMonth() {
        return calendarView.getDisplayMonth();
    }
}
