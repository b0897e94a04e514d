package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.util.Locale;

/**
 * Picks a period of the day: begin hour and minute, then end hour and minute, on four wheels.
 * Times are seconds from midnight. An end of 00:00 stands for the end of the day (86400) when
 * zero ends are allowed. In hour-only mode the minute wheels are hidden and stay at 0.
 */
public class TimePeriodPicker extends LinearLayout {

    private static final int DAY_SECONDS = 24 * 60 * 60;

    private final WheelView beginHour;
    private final WheelView beginMinute;
    private final WheelView endHour;
    private final WheelView endMinute;
    private DayOfWeekTimeInfo period;
    private boolean allowZeroEnd = true;

    public TimePeriodPicker(Context context) {
        this(context, null);
    }

    public TimePeriodPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        beginHour = addWheel(context, 24);
        beginMinute = addWheel(context, 60);
        TextView to = new TextView(context);
        to.setText("-");
        addView(to, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        endHour = addWheel(context, 24);
        endMinute = addWheel(context, 60);
    }

    private WheelView addWheel(Context context, final int count) {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(true);
        wheel.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return count;
            }

            @Override
            public String getItem(int index) {
                return String.format(Locale.US, "%02d", index);
            }

            @Override
            public int indexOf(String o) {
                return Integer.parseInt(o);
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        beginHour.setOnItemSelectedListener(listener);
        beginMinute.setOnItemSelectedListener(listener);
        endHour.setOnItemSelectedListener(listener);
        endMinute.setOnItemSelectedListener(listener);
    }

    public void setHourOnly(boolean hourOnly) {
        beginMinute.setVisibility(hourOnly ? GONE : VISIBLE);
        endMinute.setVisibility(hourOnly ? GONE : VISIBLE);
        if (hourOnly) {
            beginMinute.setCurrentItem(0);
            endMinute.setCurrentItem(0);
        }
    }

    public void setAllowZeroEnd(boolean allowZeroEnd) {
        this.allowZeroEnd = allowZeroEnd;
    }

    public boolean isAllowZeroEnd() {
        return allowZeroEnd;
    }

    /** Shows period's begin and end; its other fields (days) are kept for getTimePeriod. */
    public void setTimePeriod(DayOfWeekTimeInfo period) {
        this.period = period;
        if (period == null) {
            return;
        }
        int begin = period.getBeginTime() % DAY_SECONDS;
        int end = period.getEndTime() % DAY_SECONDS;
        beginHour.setCurrentItem(begin / 3600);
        beginMinute.setCurrentItem(beginMinute.getVisibility() == GONE ? 0 : begin % 3600 / 60);
        endHour.setCurrentItem(end / 3600);
        endMinute.setCurrentItem(endMinute.getVisibility() == GONE ? 0 : end % 3600 / 60);
    }

    /** A copy of the period set before, with the begin and end the wheels show. */
    public DayOfWeekTimeInfo getTimePeriod() {
        DayOfWeekTimeInfo result = copy(period);
        int begin = beginHour.getCurrentItem() * 3600 + beginMinute.getCurrentItem() * 60;
        int end = endHour.getCurrentItem() * 3600 + endMinute.getCurrentItem() * 60;
        if (end == 0 && allowZeroEnd) {
            end = DAY_SECONDS;
        }
        result.setBeginTime(begin);
        result.setEndTime(end);
        return result;
    }

    private static DayOfWeekTimeInfo copy(DayOfWeekTimeInfo period) {
        if (period == null) {
            return new DayOfWeekTimeInfo();
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(period), DayOfWeekTimeInfo.class);
    }
}
