/*
 * Tracks a set of calendar days and tells the calendar view which days to block: any day not in
 * the set is intercepted, and clicking a blocked day shows a "no data" toast. Each day is stored
 * as a java.util.Calendar set to local midnight. Adding, removing and the intercept lookup
 * therefore all rely on Calendar.equals matching two instances built for the same day. addDay and
 * addDayRange fill the set, removeDay, removeDayRange and clearDays shrink it, and
 * onCalendarIntercept reads it.
 */
package com.zennetra.picamera.pvr;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ToastUtil;

import java.util.Calendar;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class DayRangeInterceptor implements CalendarView.OnCalendarInterceptListener {

    private static final String TAG = "r";

    /**
     * Reused by onCalendarIntercept for every lookup instead of allocating a new instance; it is
     * never put into the set.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Membership uses equals, so adding the same midnight a second time is ignored and each day
     * appears at most once.
     */
    private Set<Calendar> selectedDays = new CopyOnWriteArraySet<Calendar>();

    public void addDay(long time) {
        // Truncating to midnight in the default time zone makes this key equal to the ones built
        // by addDayRange and onCalendarIntercept; a raw timestamp such as 14:30 would never match
        // them.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Logger.debug(TAG, "addDay: " + calendar.getTime());
        selectedDays.add(calendar);
        Logger.debug(TAG, "addDay: " + selectedDays.size());
    }

    public void addDayRange(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);

        // Walks from the start midnight while it is before the end's last millisecond. For
        // example, a start on the 3rd at 10:00 and an end on the 5th at 08:00 add the 3rd, 4th and
        // 5th; the 6th's midnight is after 23:59:59.999 on the 5th and stops the loop.
        Calendar calendar = (Calendar) startCalendar.clone();
        while (calendar.before(endCalendar)) {
            selectedDays.add(calendar);
            // The instance just stored is cloned before advancing, so entries already in the set
            // are never mutated.
            calendar = (Calendar) calendar.clone();
            calendar.add(Calendar.DATE, 1);
        }
    }

    public void clearDays() {
        selectedDays.clear();
    }

    public void removeDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDays.remove(calendar);
    }

    public void removeDayRange(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);

        // Collects every stored day before startCalendar or after endCalendar and then removes
        // them, so only the days inside the range remain.
        Stack<Calendar> removeDays = new Stack<Calendar>();
        for (Calendar day : selectedDays) {
            if (day.before(startCalendar) || day.after(endCalendar)) {
                removeDays.add(day);
            }
        }

        while (!removeDays.isEmpty()) {
            selectedDays.remove(removeDays.pop());
        }
    }

    @Override
    public boolean onCalendarIntercept(com.zennetra.calendarview.Calendar calendarDateObj) {
        // Subtracts one from the view's month because java.util.Calendar months start at 0; the
        // time fields are zeroed so the value matches the midnight keys.
        calendar.set(calendarDateObj.getYear(), calendarDateObj.getMonth() - 1, calendarDateObj.getDay(),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // True means intercept, that is, the day is not in the set.
        return !selectedDays.contains(calendar);
    }

    @Override
    public void onCalendarInterceptClick(com.zennetra.calendarview.Calendar calendarDateObj
            , boolean isClick) {
        Logger.debug(TAG, "onCalendarInterceptClick: " + isClick);
        // Only an actual click on a blocked day shows the toast.
        if (isClick) {
            ToastUtil.show(App.getInstance().getString(R.string.no_data_on_that_day));
        }
    }

}
