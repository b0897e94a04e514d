package com.zennetra.picamera.devicesetting.sky.enhance;

import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.enable;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.openAlarm;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.property;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.settle;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.tap;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.until;
import static com.zennetra.picamera.devicesetting.sky.enhance.EnhanceAlarmJobsTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.area.human.EnhanceHumanSensitiveActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.pet.EnhancePetSensitiveActivity;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import foundation.data.app.alarm.util.RectCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.World;

/**
 * The area grid the alarm rows open (the human video screen, one per detection), drawn over the camera's video,
 * encoded, sent and drawn again; and the scenario and sensitivity screens it opens, written and read back.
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

    /**
     * The motion row opens the grid; cells 2..4 x 1..3 drawn over the video are saved as the camera's
     * mbDesc and drawn again when the row is opened anew. (The other rows' grids differ only in the
     * detection they write.)
     */
    @Test
    public void motionRowOpensTheGridOverTheVideoSavedToMotionDetect() throws Exception {
        enable("MotionDetect");
        Activity screen = tap(openAlarm(), R.id.view_motion_detect_area);
        HumanView mask = screen.findViewById(R.id.view_human);
        until(() -> mask.getVisibility() == View.VISIBLE);   // once the video plays
        float cw = (mask.getWidth() - 23f) / 22 + 1, ch = (mask.getHeight() - 19f) / 18 + 1;
        touch(mask, MotionEvent.ACTION_DOWN, 2.5f * cw, 1.5f * ch);
        touch(mask, MotionEvent.ACTION_MOVE, 4.5f * cw, 3.5f * ch);
        touch(mask, MotionEvent.ACTION_UP, 4.5f * cw, 3.5f * ch);
        char[][] drawn = mask.getRectData();
        screen.findViewById(R.id.view_save).performClick();
        until(() -> property("MotionDetect").has("mbDesc"));
        assertEquals(RectCodec.encode(drawn), property("MotionDetect").get("mbDesc").getAsString());
        assertEquals('1', drawn[3][4]);
        assertArrayEquals(drawn, ((HumanView) reopen(R.id.view_motion_detect_area).findViewById(R.id.view_human)).getRectData());
    }

    /** Back leaves a detection's grid once that detection holds a region, whatever the human detection holds. */
    @Test
    public void backLeavesTheMotionGridWhenMotionDetectHasARegion() throws Exception {
        enable("MotionDetect");
        char[][] region = RectCodec.decode(null);
        region[3][4] = '1';
        property("MotionDetect").addProperty("mbDesc", RectCodec.encode(region));
        Activity screen = tap(openAlarm(), R.id.view_motion_detect_area);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void petScenarioAndSensitivityFromItsAreaScreenReachTheCameraAndReadBack() throws Exception {
        enable("PetDetect");
        Activity screen = tap(openAlarm(), R.id.view_pet_detect_area);
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "PetDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "PetDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_pet_detect_area);
        assertTrue(tap(again, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human).isSelected());
        assertTrue(tap(again, R.id.view_setting_sensitivity).findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void humanScenarioAndSensitivityFromItsAreaScreenReachTheCameraAndReadBack() throws Exception {
        enable("HumanDetect");
        Activity screen = tap(openAlarm(), R.id.view_face_recognition_area);
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "HumanDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "HumanDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_face_recognition_area);
        assertTrue(tap(again, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human).isSelected());
        assertTrue(tap(again, R.id.view_setting_sensitivity).findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void petSensitivityScreenRecreatedShowsItsLevelAgain() throws Exception {
        enable("PetDetect");
        Activity screen = tap(openAlarm(), R.id.view_pet_detect_area);
        screen.findViewById(R.id.view_setting_sensitivity).performClick();
        ActivityController<EnhancePetSensitiveActivity> sensitivity = Robolectric.buildActivity(
                EnhancePetSensitiveActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        settle(sensitivity.get());
        choose(sensitivity.get(), R.id.view_sensitivity_level_high, "PetDetect", "sensitivityLevel", 3);
        assertTrue(sensitivity.recreate().get().findViewById(R.id.view_sensitivity_level_high).isSelected());   // as on turning the phone
    }

    @Test
    public void humanSensitivityScreenRecreatedShowsItsLevelAgain() throws Exception {
        enable("HumanDetect");
        Activity screen = tap(openAlarm(), R.id.view_face_recognition_area);
        screen.findViewById(R.id.view_setting_sensitivity).performClick();
        ActivityController<EnhanceHumanSensitiveActivity> sensitivity = Robolectric.buildActivity(
                EnhanceHumanSensitiveActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        settle(sensitivity.get());
        choose(sensitivity.get(), R.id.view_sensitivity_level_high, "HumanDetect", "sensitivityLevel", 3);
        assertTrue(sensitivity.recreate().get().findViewById(R.id.view_sensitivity_level_high).isSelected());   // as on turning the phone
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
