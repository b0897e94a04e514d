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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import foundation.data.app.alarm.util.RectCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /**
     * Opens a row's area screen, draws cells 2..4 x 1..3 on its grid over the video, saves them and checks
     * the camera's mbDesc of the given detection; the grid is drawn again when the row is opened anew.
     */
    private static Activity maskSavedAndDrawnAgain(int row, String property) throws Exception {
        enable(property);
        Activity screen = tap(openAlarm(), row);
        HumanView mask = screen.findViewById(R.id.view_human);
        until(() -> mask.getVisibility() == View.VISIBLE);   // once the video plays
        float cw = (mask.getWidth() - 23f) / 22 + 1, ch = (mask.getHeight() - 19f) / 18 + 1;
        touch(mask, MotionEvent.ACTION_DOWN, 2.5f * cw, 1.5f * ch);
        touch(mask, MotionEvent.ACTION_MOVE, 4.5f * cw, 3.5f * ch);
        touch(mask, MotionEvent.ACTION_UP, 4.5f * cw, 3.5f * ch);
        char[][] drawn = mask.getRectData();
        screen.findViewById(R.id.view_save).performClick();
        until(() -> property(property).has("mbDesc"));
        assertEquals(RectCodec.encode(drawn), property(property).get("mbDesc").getAsString());
        assertEquals('1', drawn[3][4]);
        assertArrayEquals(drawn, ((HumanView) reopen(row).findViewById(R.id.view_human)).getRectData());
        return screen;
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
    public void motionRowOpensTheGridOverTheVideoSavedToMotionDetect() throws Exception {
        maskSavedAndDrawnAgain(R.id.view_motion_detect_area, "MotionDetect");
    }

    @Test
    public void petMaskScenarioAndSensitivityReachTheCameraAndReadBack() throws Exception {
        Activity screen = maskSavedAndDrawnAgain(R.id.view_pet_detect_area, "PetDetect");
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "PetDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "PetDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_pet_detect_area);
        assertTrue(tap(again, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human).isSelected());
        assertTrue(tap(again, R.id.view_setting_sensitivity).findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void humanMaskScenarioAndSensitivityReachTheCameraAndReadBack() throws Exception {
        Activity screen = maskSavedAndDrawnAgain(R.id.view_face_recognition_area, "HumanDetect");
        choose(tap(screen, R.id.view_setting_scenario_mode), R.id.view_scenario_outdoor_human, "HumanDetect", "scenarioMode", 1);
        choose(tap(screen, R.id.view_setting_sensitivity), R.id.view_sensitivity_level_high, "HumanDetect", "sensitivityLevel", 3);
        Activity again = reopen(R.id.view_face_recognition_area);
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
