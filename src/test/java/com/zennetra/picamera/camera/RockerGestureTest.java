package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.view.RockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RockerGestureTest {
    private final List<String> events = new ArrayList<>();

    private void touch(RockerView rocker, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 95, 80, 0);
        rocker.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void quickReleaseTapsAndHoldingPressesLong() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View panel = LayoutInflater.from(activity).inflate(R.layout.layout_ptz_style_default, null);
        RockerView rocker = panel.findViewById(R.id.view_rocker);
        rocker.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 160, 160);
        new CameraDelegate() {
            @Override
            public void onRockerDown(RockerView view, int direction) {
                events.add("down");
            }

            @Override
            public void onRockerTap(RockerView view, int direction) {
                events.add("tap");
            }

            @Override
            public void onRockerLongPress(RockerView view, int direction) {
                events.add("long");
            }

            @Override
            public void onRockerUp(RockerView view, int direction) {
                events.add("up");
            }
        }.bindRockerView(rocker);

        touch(rocker, MotionEvent.ACTION_DOWN);
        touch(rocker, MotionEvent.ACTION_UP);
        assertEquals(List.of("down", "tap"), events);

        events.clear();
        touch(rocker, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(rocker, MotionEvent.ACTION_UP);
        assertEquals(List.of("down", "long", "up"), events);
    }
}
