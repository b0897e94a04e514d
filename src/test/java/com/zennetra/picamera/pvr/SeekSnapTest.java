package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SeekDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Where a drag of the ruler lands: in a recording, snapped to a near one ahead, or nowhere. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeekSnapTest {
    private static final long MIN = 60_000L;
    private static final long T0 = 1_797_321_600_000L;

    private final List<Long> seeks = new ArrayList<>();

    /** A screen whose day holds the items; it records the times it is asked to seek to. */
    private TouchSeekTimeHelper.SeekPresenter screen(Activity activity, PVRTimeRulerView ruler, List<TimeItem> items) {
        return (TouchSeekTimeHelper.SeekPresenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TouchSeekTimeHelper.SeekPresenter.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTimeRulerView":
                            return ruler;
                        case "getContext":
                            return activity;
                        case "getTimeItems":
                            return items;
                        case "formatTime":
                        case "formatDate":
                            return "20261215";
                        case "seekTo":
                            seeks.add((Long) args[0]);
                            return true;
                        case "hasDataForDate":
                        case "hasTimeItems":
                        case "isDateCached":
                        case "isResumed":
                        case "isPlaying":
                            return false;
                        case "getZoomStartTime":
                        case "getStartTime":
                        case "getTimeByDate":
                            return 0L;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void aDragSnapsOnlyToANearRecordingAhead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PVRTimeRulerView ruler = new PVRTimeRulerView(activity, Robolectric.buildAttributeSet().build());
        ruler.setTimeZone(TimeZone.getTimeZone("UTC"));
        ruler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 1000, 100);
        ruler.setCurrentTimeMillSec(T0);
        List<TimeItem> items = Arrays.asList(new TimeItem(T0 + MIN, T0 + 5 * MIN), new TimeItem(T0 + 180 * MIN, T0 + 185 * MIN));
        TouchSeekTimeHelper helper = new TouchSeekTimeHelper(screen(activity, ruler, items));
        SeekDirection forward = new SeekDirection();
        forward.setDirection(SeekDirection.FORWARD);

        // inside a recording: played where dropped
        assertEquals(T0 + 2 * MIN, helper.seekToTime(T0 + 2 * MIN, forward, screen(activity, ruler, items)));
        // just before one (a few pixels): snapped to its start
        assertEquals(T0 + MIN, helper.seekToTime(T0, forward, screen(activity, ruler, items)));
        // far before the next one (off the ruler): nothing played now, the day's data is waited for
        assertEquals(-1, helper.seekToTime(T0 + 10 * MIN, forward, screen(activity, ruler, items)));
        // a drop with no direction (a tap): no snapping
        assertEquals(-1, helper.seekToTime(T0, new SeekDirection(), screen(activity, ruler, items)));
        assertEquals(Arrays.asList(T0 + 2 * MIN, T0 + MIN), seeks);
    }
}
