package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertEquals;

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

/** An alarm-area view as a settings screen uses it: cells drawn over the camera's video are saved to the camera. */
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

    @Test
    public void motionAreaDrawnOverTheVideoIsSavedToTheCamera() throws Exception {
        EnhanceAlarmJobsTest.enable("MotionDetect");
        Activity screen = EnhanceAlarmJobsTest.tap(EnhanceAlarmJobsTest.openAlarm(), R.id.view_motion_detect_area);
        HumanView human = screen.findViewById(R.id.view_human);
        assertEquals("the grid shows once the video plays", View.VISIBLE, human.getVisibility());
        float cw = (human.getWidth() - 23f) / 22 + 1, ch = (human.getHeight() - 19f) / 18 + 1;
        touch(human, MotionEvent.ACTION_DOWN, 2.5f * cw, 1.5f * ch);
        touch(human, MotionEvent.ACTION_MOVE, 4.5f * cw, 3.5f * ch);
        touch(human, MotionEvent.ACTION_UP, 4.5f * cw, 3.5f * ch);
        screen.findViewById(R.id.view_save).performClick();
        EnhanceAlarmJobsTest.settle();
        char[][] saved = RectCodec.decode(EnhanceAlarmJobsTest.property("MotionDetect").get("mbDesc").getAsString());
        int set = 0;
        for (char[] row : saved) for (char c : row) if (c == '1') set++;
        assertEquals("cells 2..4 x 1..3", 9, set);
        assertEquals('1', saved[3][4]);
    }
}
