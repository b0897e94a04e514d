package com.zennetra.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The day rules the messages tab's date filter rests on: range, schemes, selection and its reset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarViewTest {

    @Test
    public void selectsInRangeDaysOnlyAndClearsToAnEmptyDay() {
        CalendarView view = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setRange(2026, 11, 1, 2026, 12, CalendarUtil.getMonthDaysCount(2026, 12));
        List<Object> events = new ArrayList<>();
        view.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                events.add("out " + calendar);
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                events.add(calendar);
            }
        });
        List<String> months = new ArrayList<>();
        view.setOnMonthChangeListener((year, month) -> months.add(year + "-" + month));

        view.performDayClick(2026, 10, 31);
        view.performDayClick(2026, 11, 3);
        view.performDayClick(2026, 11, 3);
        assertEquals("out 20261031", events.get(0));
        assertSame(events.get(1), events.get(2));
        assertEquals("20261103", view.getSelectedCalendar().toString());
        assertEquals(Collections.singletonList("2026-11"), months.subList(months.size() - 1, months.size()));

        view.clearSingleSelect();
        assertEquals(0, view.getSelectedCalendar().getTimeInMillis());
        assertTrue(view.getSelectedCalendar().equals(new Calendar()));
    }

    @Test
    public void schemeMarksDaysAndNonSchemeTapIsIntercepted() {
        CalendarView view = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get());
        Calendar marked = new Calendar();
        marked.setYear(view.getCurYear());
        marked.setMonth(view.getCurMonth());
        marked.setDay(1);
        marked.setScheme("1");
        view.setSchemeDate(Collections.singletonMap(marked.toString(), marked));
        List<Calendar> refused = new ArrayList<>();
        view.setOnNonSchemeInterceptListener(refused::add);

        view.performDayClick(view.getCurYear(), view.getCurMonth(), 2);
        assertEquals(1, refused.size());
        assertFalse(refused.get(0).hasScheme());
        view.performDayClick(view.getCurYear(), view.getCurMonth(), 1);
        assertTrue(view.getSelectedCalendar().hasScheme());
        assertEquals(1, view.getSelectedCalendar().getDay());
    }
}
