package com.zennetra.picamera.devicesetting.sky.enhance;

import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.enable;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.openAlarm;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.property;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.tap;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.until;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import foundation.data.app.alarm.util.RectCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.World;

/**
 * The detection-area screens the alarm rows open, drawn over the camera's video, encoded, sent and drawn
 * again; and the scenario and sensitivity screens they open, written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAreaScreensTest {
    @Before
    public void freshWorld() throws Exception {
        World.reset();
        App.getInstance().getSessionHolder().clearCameras();
        EnhanceAlarmJobsTest.signIn();
    }

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** On an empty area grid: a tap takes the whole grid, then its bottom-right corner is dragged to cell (10, 7). */
    private static void drawArea(MotionAreaView area) throws InterruptedException {
        until(() -> area.getVisibility() == View.VISIBLE);   // once the video plays
        float cw = (area.getWidth() - 23f) / 22 + 1, ch = (area.getHeight() - 19f) / 18 + 1;
        touch(area, MotionEvent.ACTION_UP, cw, ch);
        draw(area);
        touch(area, MotionEvent.ACTION_DOWN, 22 * cw - 2, 18 * ch - 2);
        touch(area, MotionEvent.ACTION_MOVE, 11 * cw - 2, 8 * ch - 2);
        touch(area, MotionEvent.ACTION_UP, 11 * cw - 2, 8 * ch - 2);
        draw(area);
    }

    private static int[] shown(MotionAreaView area) {
        return new int[]{ReflectionHelpers.getField(area, "leftIndex"), ReflectionHelpers.getField(area, "topIndex"),
                ReflectionHelpers.getField(area, "rightIndex"), ReflectionHelpers.getField(area, "bottomIndex")};
    }

    /** The alarm screen opened anew (the camera read again), then one of its rows. */
    private static Activity reopen(int row) throws Exception {
        App.getInstance().getSessionHolder().clearCameras();
        return tap(openAlarm(), row);
    }

    /** Taps an option of a scenario or sensitivity screen and waits until the camera holds the value. */
    private static void choose(Activity screen, int option, String property, String key, int value) throws InterruptedException {
        screen.findViewById(option).performClick();
        until(() -> value(property, key) == value);
        assertEquals(value, value(property, key));
    }

    @Test
    public void motionAreaDrawnOverTheVideoIsSavedAndDrawnAgain() throws Exception {
        enable("MotionDetect");
        Activity screen = tap(openAlarm(), R.id.view_motion_detect_area);
        drawArea(screen.findViewById(R.id.view_motion_area));
        screen.findViewById(R.id.view_save).performClick();
        until(() -> property("MotionDetect").has("detectArea"));
        assertEquals(RectCodec.encodeArea(0, 0, 10, 7), property("MotionDetect").get("detectArea").getAsString());
        assertArrayEquals(new int[]{0, 0, 10, 7}, shown(reopen(R.id.view_motion_detect_area).findViewById(R.id.view_motion_area)));
    }

    @Test
    public void petAreaScenarioAndSensitivityReachTheCameraAndReadBack() throws Exception {
        enable("PetDetect");
        Activity screen = tap(openAlarm(), R.id.view_pet_detect_area);
        drawArea(screen.findViewById(R.id.view_pet_area));
        screen.findViewById(R.id.view_save).performClick();
        until(() -> property("PetDetect").has("area"));
        assertEquals(RectCodec.encodeArea(0, 0, 10, 7), property("PetDetect").get("area").getAsString());
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "PetDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "PetDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_pet_detect_area);
        assertArrayEquals(new int[]{0, 0, 10, 7}, shown(again.findViewById(R.id.view_pet_area)));
        assertTrue(tap(again, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human).isSelected());
        assertTrue(tap(again, R.id.view_setting_sensitivity).findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void humanMaskScenarioAndSensitivityReachTheCameraAndReadBack() throws Exception {
        enable("HumanDetect");
        Activity screen = tap(openAlarm(), R.id.view_face_recognition_area);
        HumanView mask = screen.findViewById(R.id.view_human);
        until(() -> mask.getVisibility() == View.VISIBLE);
        float cw = (mask.getWidth() - 23f) / 22 + 1, ch = (mask.getHeight() - 19f) / 18 + 1;
        touch(mask, MotionEvent.ACTION_DOWN, 2.5f * cw, 1.5f * ch);
        touch(mask, MotionEvent.ACTION_MOVE, 4.5f * cw, 3.5f * ch);
        touch(mask, MotionEvent.ACTION_UP, 4.5f * cw, 3.5f * ch);
        char[][] drawn = mask.getRectData();
        screen.findViewById(R.id.view_save).performClick();
        until(() -> property("HumanDetect").has("mbDesc"));
        assertEquals(RectCodec.encode(drawn), property("HumanDetect").get("mbDesc").getAsString());
        assertEquals('1', drawn[3][4]);
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "HumanDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "HumanDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_face_recognition_area);
        assertArrayEquals(drawn, ((HumanView) again.findViewById(R.id.view_human)).getRectData());
        assertTrue(tap(again, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human).isSelected());
        assertTrue(tap(again, R.id.view_setting_sensitivity).findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void carScenarioFromItsAreaScreenReachesTheCameraAndReadsBack() throws Exception {
        enable("VehicleDetect");
        Activity screen = tap(openAlarm(), R.id.view_car_detect_area);
        assertEquals(View.GONE, screen.findViewById(R.id.view_setting_sensitivity).getVisibility());
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "VehicleDetect", "scenarioMode", 1);
        assertTrue(tap(reopen(R.id.view_car_detect_area), R.id.view_setting_scenario_mode)
                .findViewById(R.id.view_scenario_outdoor_human).isSelected());
    }
}
