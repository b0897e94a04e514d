package com.zennetra.picamera.camera.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.XP2PUtil;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.contactperson.ContactPersonActivity;
import com.zennetra.picamera.dialog.CenterChoicesDialog;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.CloudServer;
import standin.World;

/**
 * From the start with a stored session: a camera's call pushed to the app rings, and answering with video
 * asks the camera to start the video call; the call's licence is refused, so no video goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    private static final String CAMERA = "iot-sky-ipc-01";

    private HomeActivity home;

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(1);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void callStatus(int status) {
        JsonObject value = new JsonObject();
        value.addProperty("status", status);
        World.get().setProperty(CAMERA, "VoiceCallStatus", value);
    }

    @Before
    public void startSignedIn() throws Exception {
        World.reset();
        // the ringtone plays as a one-second sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the phone's front camera, which the video call films
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted(splash)).setup().get();
        idle(30);
        // the push callback is installed three seconds after the service is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private VideoCallUIActivity ring() throws InterruptedException {
        return ring("SKYIPC0001");
    }

    private VideoCallUIActivity ring(String deviceKey) throws InterruptedException {
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE, "{\"messageType\": 4, \"messageBody\": "
                + "\"{\\\"deviceKey\\\": \\\"" + deviceKey + "\\\", \\\"callEndTime\\\": \\\"" + (System.currentTimeMillis() + 60000) + "\\\"}\"}");
        Intent call = nextStarted(home);
        assertEquals(VideoCallUIActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(VideoCallUIActivity.class, call).setup().get();
    }

    @Test
    public void videoAnswerStartsTheCameraCallButNoLicenceNoStream() throws Exception {
        callStatus(0);
        VideoCallUIActivity ringing = ring();
        assertEquals("Living room", ((TextView) ringing.findViewById(R.id.view_nickname)).getText().toString());

        ringing.findViewById(R.id.view_video_answer).performClick();
        Intent answer = shadowOf(ringing).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), answer.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(VideoCallActivity.class, answer).setup();
        idle(50);

        boolean started = false;
        for (JsonObject call : World.get().device(CAMERA).serviceLog) {
            started |= "StartVideoCall".equals(call.get("identifier").getAsString());
        }
        assertTrue(started);

        // the camera answers; the app asks the cloud for the call's XP2P licence, which is refused
        callStatus(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle(50);
        assertFalse(XP2PUtil.isStarted());
    }

    /** Left before its call starts (no camera permission yet), the call screen lets go of the phone's sensor and stops the camera's live view. */
    @Test
    public void leftBeforeTheCallStartsItReleasesTheSensorAndStopsTheLiveView() throws Exception {
        Intent open = new Intent(home, VideoCallActivity.class).putExtra("extra_iot_id", CAMERA);
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, open).setup();
        CameraLivePlayerHelper live = ReflectionHelpers.getField(call.get(), "player");
        SignedIn.idleUntil(live::isPlaying);
        call.pause().stop();
        assertTrue(shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertFalse(live.isPlaying());
    }

    /** From Home, the camera's live page: its call button offers the video call, which the camera hears; its settings open its contacts. */
    @Test
    public void theLivePageCallsTheCameraByVideoAndItsSettingsOpenItsContacts() throws Exception {
        CameraNavigator.getInstance().navigateToCamera(home, App.getInstance().getSessionHolder().getCameraById(CAMERA));
        androidx.fragment.app.FragmentActivity live = SignedIn.openStarted(home);
        SignedIn.idleUntil(() -> App.getInstance().getSessionHolder().getCameraById(CAMERA).getIotDevice() != null);   // its abilities came
        ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getPhoneCallView().performClick();
        idle(5);
        CenterChoicesDialog choices = (CenterChoicesDialog) live.getSupportFragmentManager().findFragmentByTag("change_password_dialog");
        assertEquals(live.getString(R.string.video_call), ((TextView) choices.getView().findViewById(R.id.view_choice_0)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        choices.getView().findViewById(R.id.layout_choice_0).performClick();
        assertEquals(VideoCallActivity.class, SignedIn.openStarted(live).getClass());
        SignedIn.idleUntil(() -> World.get().device(CAMERA).serviceLog.toString().contains("StartVideoCall"));
        assertTrue(World.get().device(CAMERA).serviceLog.toString().contains("StartVideoCall"));

        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        Activity hub = SignedIn.openStarted(live);
        assertEquals(android.view.View.VISIBLE, hub.findViewById(R.id.view_setting_contact_people).getVisibility());
        hub.findViewById(R.id.view_setting_contact_people).performClick();
        assertEquals(ContactPersonActivity.class, SignedIn.openStarted(hub).getClass());
    }

    /** A voice answer opens the voice call, which asks the camera to talk; hanging up stops it and closes. */
    @Test
    public void voiceAnswerTalksToTheCameraUntilHungUp() throws Exception {
        callStatus(0);
        VideoCallUIActivity ringing = ring();
        ringing.findViewById(R.id.view_answer).performClick();
        assertTrue(ringing.isFinishing());
        Intent answer = shadowOf(ringing).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), answer.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, answer).setup().get();
        SignedIn.idleUntil(() -> World.get().device(CAMERA).serviceLog.toString().contains("StartIpcVoiceCall"));
        assertTrue(World.get().device(CAMERA).serviceLog.toString().contains("StartIpcVoiceCall"));

        call.findViewById(R.id.live_phone_call_hangup).performClick();
        SignedIn.idleUntil(() -> World.get().device(CAMERA).serviceLog.toString().contains("StopIpcVoiceCall"));
        assertTrue(World.get().device(CAMERA).serviceLog.toString().contains("StopIpcVoiceCall"));
        assertTrue(call.isFinishing());
    }

    /** A call pushed for a camera this account doesn't list (another user's) rings; answering it, by voice or video, only closes the ring. */
    @Test
    public void answeringACallOfACameraNotListedClosesTheRing() throws Exception {
        VideoCallUIActivity voice = ring("SKYIPC0009");
        voice.findViewById(R.id.view_answer).performClick();
        assertTrue(voice.isFinishing());
        assertNull(shadowOf(voice).getNextStartedActivity());

        VideoCallUIActivity video = ring("SKYIPC0009");
        video.findViewById(R.id.view_video_answer).performClick();
        assertTrue(video.isFinishing());
        assertNull(shadowOf(video).getNextStartedActivity());
    }

    /** Hanging up while it rings closes the ringing screen, and its status poll stops. */
    @Test
    public void hangingUpTheRingClosesIt() throws Exception {
        callStatus(0);
        VideoCallUIActivity ringing = ring();
        ringing.findViewById(R.id.view_hangup).performClick();
        assertTrue(ringing.isFinishing());
        // the camera's later hang-up is no longer polled: the hint stays
        callStatus(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle(20);
        assertFalse(ringing.getString(R.string.caller_hangup).equals(((TextView) ringing.findViewById(R.id.view_invite_hint)).getText().toString()));
    }

    @Test
    public void callerHangingUpShowsItAndCloses() throws Exception {
        callStatus(0);
        VideoCallUIActivity ringing = ring();
        callStatus(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle(50);
        assertEquals(ringing.getString(R.string.caller_hangup), ((TextView) ringing.findViewById(R.id.view_invite_hint)).getText().toString());
        assertFalse(ringing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ringing.isFinishing());
    }
}
