package com.calrizo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calrizo.biz.widget.interaction.TeetertotterView;
import com.calrizo.biz.widget.interaction.slideanimalview.SlideAnimalView;
import com.calrizo.biz.widget.interaction.slideanimalview.slideanimalview.SlideBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A caller of the interaction views: it sets the listener and hears the tilt and slide codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InteractionViewsTest {
    private final List<Integer> codes = new ArrayList<>();

    @Test
    public void tiltingThePhonePastTheLimitReportsCode5() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSm = shadowOf(sm);
        shadowSm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        TeetertotterView view = new TeetertotterView(activity, true, true);
        view.setOnInteractionListener((v, code) -> codes.add(code));
        activity.setContentView(view);

        float[][] readings = {{100, 1, 1}, {100, 1, 1}, {100, 1, 1}, {100, 1, 0}, {100, 1, -10}, {100, 1, -30}};
        for (float[] r : readings) {
            shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), r).build());
            ShadowLooper.idleMainLooper();
        }
        // warm-up readings and a swing of 10 degrees stay below the limit of 24
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(List.of(5), codes);
    }

    @Test
    public void slideRightReportsCode2AndTapReportsCode0() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        SlideBean bean = new SlideBean();
        bean.setPaddingTop(20);
        bean.setPaddingBottom(20);
        bean.setFingerSizeWidth(40);
        bean.setFingerSizeHeight(40);
        SlideAnimalView view = new SlideAnimalView(activity, 300, 23, R.string.calrizo_interaction_turn_the_phone, 0, parent, false, bean);
        view.setOnInteractionListener((v, code) -> codes.add(code));
        parent.addView(view);
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();

        send(parent, MotionEvent.ACTION_DOWN, 20, 20);
        send(parent, MotionEvent.ACTION_MOVE, 90, 22);
        send(parent, MotionEvent.ACTION_UP, 90, 22);
        ShadowLooper.idleMainLooper();
        send(parent, MotionEvent.ACTION_DOWN, 30, 30);
        send(parent, MotionEvent.ACTION_UP, 32, 31);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(2, 0), codes);
    }

    private static void send(android.view.View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
