package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeRulerTest {
    private static final long MIN = 60_000L;

    private PVRTimeRulerView ruler(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PVRTimeRulerView ruler = new PVRTimeRulerView(activity, Robolectric.buildAttributeSet().build());
        ruler.setTimeZone(TimeZone.getTimeZone("UTC"));
        ruler.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, width, 100);
        return ruler;
    }

    @Test
    public void zoomLevelFollowsRecordLengthAndScalesPixels() {
        PVRTimeRulerView ruler = ruler(1000);
        ruler.setCurrentTimeMillSec(10 * 60 * MIN);
        // default level: 300 s a unit; the current time sits in the middle
        assertEquals(10 * 60 * MIN, ruler.getTimeAt(500));
        int px300 = ruler.timeLengthToPixels(300_000);
        assertEquals(ruler.getRightTime() - ruler.getLeftTime(), 1000L * 300_000 / px300, 300_000);

        // a 20-minute record picks the 50 s level: the same span is six times wider
        ruler.addItem(new TimeItem(0, 20 * MIN));
        assertEquals(px300 * 6, ruler.timeLengthToPixels(300_000));
        // a 30-second record picks the 5 s level
        ruler.addItem(new TimeItem(0, 30_000));
        assertEquals(px300 * 60, ruler.timeLengthToPixels(300_000));
    }

    @Test
    public void levelBoundariesAndSteps() {
        ZoomLevelController c = new ZoomLevelController();
        assertEquals(300_000, c.getCurrentLevel().getStepMillis());
        c.updateLevelForRecord(new TimeItem(0, 15 * MIN));
        assertEquals(50_000, c.getCurrentLevel().getStepMillis());
        c.updateLevelForRecord(new TimeItem(0, 15 * MIN - 1));
        assertEquals(25_000, c.getCurrentLevel().getStepMillis());
        // zoomOut goes finer until the 5 s level, zoomIn back to 300 s
        while (c.zoomOut()) { }
        assertEquals(5_000, c.getCurrentLevel().getStepMillis());
        assertEquals(13_000, c.getCurrentLevel().roundToStep(12_500));
        while (c.zoomIn()) { }
        assertEquals(300_000, c.getCurrentLevel().getStepMillis());
    }

    @Test
    public void seekFindsRecordsAroundAGap() {
        TimeItem a = new TimeItem(10 * MIN, 20 * MIN);
        TimeItem b = new TimeItem(30 * MIN, 40 * MIN);
        List<TimeItem> items = Arrays.asList(a, b);
        assertSame(a, TimeItem.findContaining(items, 15 * MIN));
        assertNull(TimeItem.findContaining(items, 25 * MIN));
        // in the gap: the left record, the right record, and playback starts at the right one
        assertSame(a, TimeItem.findLeft(items, 25 * MIN));
        assertSame(b, TimeItem.findRight(items, 25 * MIN));
        assertSame(b, TimeItem.findAtOrAfter(items, 25 * MIN));
        assertEquals(30 * MIN, TimeItem.findStartTime(items, 25 * MIN));
        assertEquals(15 * MIN, TimeItem.findStartTime(items, 15 * MIN));
        assertEquals(-1, TimeItem.findStartTime(items, 45 * MIN));
    }
}
