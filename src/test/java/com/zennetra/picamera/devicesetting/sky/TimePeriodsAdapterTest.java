package com.zennetra.picamera.devicesetting.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The period list of a plan: overlap and gap checks, and hidden rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimePeriodsAdapterTest {

    private static DayOfWeekTimeInfo period(int beginHour, int endHour) {
        return new DayOfWeekTimeInfo(beginHour * 3600, endHour * 3600, 0);
    }

    @Test
    public void conflictAndGapChecksLeaveOutTheEditedRow() {
        TimePeriodsAdapter adapter = new TimePeriodsAdapter();
        adapter.addPeriod(period(8, 10));
        adapter.addPeriod(period(20, 22));

        assertTrue(adapter.hasConflict(period(9, 11)));
        assertFalse(adapter.hasConflict(period(10, 12)));
        // Editing row 0 may overlap row 0 itself.
        assertFalse(adapter.hasConflictAt(0, period(7, 9)));
        // 10:05 starts 300 s after 10:00, inside a 600 s gap.
        DayOfWeekTimeInfo close = new DayOfWeekTimeInfo(10 * 3600 + 300, 12 * 3600, 0);
        assertTrue(adapter.isTooClose(-1, close, 600));
        assertFalse(adapter.isTooClose(0, close, 600));
        assertFalse(adapter.isTooClose(-1, period(12, 14), 600));

        adapter.setItemsVisible(false);
        assertEquals(0, adapter.getItemCount());
        assertEquals(2, adapter.getPeriodArray().length);
        adapter.removePeriod(1);
        adapter.setItemsVisible(true);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void clearedRowsLeaveTheListAndATapOnOneIsIgnored() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        TimePeriodsAdapter adapter = new TimePeriodsAdapter();
        list.setAdapter(adapter);
        screen.setContentView(list);
        adapter.addPeriod(period(8, 10));
        adapter.addPeriod(period(20, 22));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        int[] taps = new int[1];
        adapter.setOnItemClickListener((position, period) -> taps[0]++);
        View row = list.getChildAt(0);

        adapter.clearPeriods();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, taps[0]);
        assertEquals(0, list.getChildCount());
    }
}
