package com.zennetra.picamera.pvr.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.onvif.CameraOnvifActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.task.DeviceInfoTask;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimestampedCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.lan.LanCamera;

/** The LAN camera's SD-card playback, opened from its live view's playback entry. */
@RunWith(RobolectricTestRunner.class)
public class OnvifPlaybackTest {
    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = LanCamera.start();
    }

    @AfterClass
    public static void stopCamera() {
        LanCamera.stop();
    }

    @Test
    public void theLiveViewsPlaybackEntryPlaysTheDaysFirstRecordingFromTheCard() throws Exception {
        // the camera as the search screen hands it on after the login
        OnvifDevice device = new OnvifDevice("x", camera.getServiceUrl());
        device.setAccount("admin");
        device.setPassword("admin123");
        device.setNeedAuth(true);
        new DeviceInfoTask(device, null).run();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 10);
        day.set(Calendar.SECOND, 0);
        long first = day.getTimeInMillis() / 1000 * 1000;
        // two recordings on today's card (10 minutes each, from 00:10 and 00:30)
        OnvifUtils.callSkySystemData(device, "{\"cmd_name\":\"SK_SETTING_SET_LOCAL_VIDEO_LIST\",\"RecordList\":["
                + "{\"FileName\":\"a.mp4\",\"BeginTime\":" + first / 1000 + ",\"EndTime\":" + (first / 1000 + 600) + ",\"Type\":1},"
                + "{\"FileName\":\"b.mp4\",\"BeginTime\":" + (first / 1000 + 1200) + ",\"EndTime\":" + (first / 1000 + 1800) + ",\"Type\":1}]}");

        CameraOnvifActivity.start(App.getInstance(), TimestampedCache.getInstance().put(device), 0);
        Intent live = shadowOf(App.getInstance()).getNextStartedActivity();
        CameraOnvifActivity view = Robolectric.buildActivity(CameraOnvifActivity.class, live).setup().get();
        view.findViewById(R.id.view_control_open_pvr).performClick();
        Intent pvr = shadowOf(view).getNextStartedActivity();
        assertEquals(OnvifPVRActivity.class.getName(), pvr.getComponent().getClassName());

        OnvifPVRActivity playback = Robolectric.buildActivity(OnvifPVRActivity.class, pvr).setup().get();
        PvrPlayerHelper player = playback.getPlayerHelper();
        SignedIn.idleUntil(() -> player.isFirstFrameRendered());
        assertTrue(player.isFirstFrameRendered());
        assertTrue(player.isPlaying());
        assertEquals(2, playback.getDayTimeItems(player.getSource()).size());
        assertEquals(first, player.getCurrentRecord().getStartTime());
        assertTrue(camera.getLog().contains("SK_SETTING_GET_LOCAL_VIDEO_LIST"));
        assertEquals(1, playback.getDaysWithData().length);

        // the mute switch mutes the playing stream and is kept for the next screen
        boolean muted = playback.getMuteSettings().isMuted();
        long t = SystemClock.uptimeMillis();
        playback.findViewById(R.id.view_sound_mute).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        playback.findViewById(R.id.view_sound_mute).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(!muted, player.isMuted());
        assertEquals(!muted, playback.getMuteSettings().isMuted());
    }
}
