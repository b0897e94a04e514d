package com.zennetra.picamera.camera.binocular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;



import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.pvr.binocular.BinocularCloudVideoActivity;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.World;

/** From the start with a stored session: the two-lens camera of the list opens its live view, one player per lens. */
@RunWith(RobolectricTestRunner.class)
public class TwoLensLiveTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    /** Each test starts from the world as written (a test may change its cameras). */
    @Before
    public void freshWorld() {
        World.reset();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The two-lens camera's live view, opened from the device list of the app started with a stored session. */
    private static BinocularCameraActivity openFromTheList(boolean paidCloud) throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle(30);

        // cloud storage is bought per lens
        CloudServer.get().setPaid("iot-two-lens-01-c1", paidCloud);
        CloudServer.get().setPaid("iot-two-lens-01-c2", paidCloud);
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01");
        CameraNavigator.getInstance().navigateToCamera(home, camera);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BinocularCameraActivity.class.getName(), open.getComponent().getClassName());
        BinocularCameraActivity live = Robolectric.buildActivity(BinocularCameraActivity.class, open).setup().get();
        idle(30);
        return live;
    }

    @Test
    public void cameraOfTheListOpensBothLenses() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);

        // the track lens (_02) drives the PTZ panel and stands first; the other slot shows the guard lens
        assertEquals("iot-two-lens-01-c2", live.getSubPlayerPresenter().getCameraInfo().getIotId());
        assertEquals("iot-two-lens-01-c2", live.getCurrentPlayerPresenter().getCameraInfo().getIotId());
        live.getDisplayStyle().setFocusIndex(1);
        assertEquals("iot-two-lens-01-c1", live.getCurrentPlayerPresenter().getCameraInfo().getIotId());
        assertTrue(live.isPlaying());
        // each lens offers the stream qualities of its thing model
        assertEquals(2, live.getCurrentPlayerPresenter().getCameraInfo().getItems().size());

        // unpaid cloud storage: the cloud entry offers renewal (no recordings of the last two months), no cloud video
        live.findViewById(R.id.view_control_open_cloud_video).performClick();
        for (int i = 0; i < 100 && live.getSupportFragmentManager().findFragmentByTag("cloud_storage_expire_fragment") == null; i++) {
            idle(1);
        }
        assertNotNull(live.getSupportFragmentManager().findFragmentByTag("cloud_storage_expire_fragment"));
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    /** The title's settings icon opens the camera's settings; their advanced page reads what the camera offers. */
    @Test
    public void settingsIconOpensTheSettingsAndTheirAdvancedPage() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        live.findViewById(R.id.layout_title).findViewById(R.id.view_title_layout_setting_icon).performClick();
        android.app.Activity hub = SignedIn.openStarted(live);
        assertEquals(com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity.class, hub.getClass());
        hub.findViewById(R.id.view_setting_advance).performClick();
        android.app.Activity advanced = SignedIn.openStarted(hub);
        World.Device camera = World.get().device("iot-two-lens-01");
        SignedIn.idleUntil(() -> { synchronized (World.get()) { return camera.serviceLog.toString().contains("SK_SETTING_GET_CAPACITY"); } });
        SignedIn.settled(advanced);
        assertEquals(View.GONE, advanced.findViewById(R.id.view_lan_setting).getVisibility());   // no LAN access offered
    }

    /** A lens's label shows it alone in the pager; its picture-in-picture floats the other lens over it; back lists both again. */
    @Test
    public void aLensShownAloneFloatsTheOtherAndBackListsBoth() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        ControlPlayerView second = live.getPlayerViews()[1];
        second.findViewById(R.id.view_channel).performClick();
        idle(5);
        assertEquals(DisplayStyle.Style.SINGLE, live.getDisplayStyle().getStyle());
        assertEquals(View.VISIBLE, live.getViewPager().getVisibility());
        assertEquals(1, live.getDisplayStyle().getFocusIndex());

        second.findViewById(R.id.view_pip).performClick();
        idle(5);
        assertTrue(live.getDisplayStyle().isFloat());
        assertEquals(second, live.getDisplayStyle().getFirstView());
        assertEquals(live.getPlayerViews()[0], live.getDisplayStyle().getSecondView());

        live.onBackClick();
        idle(5);
        assertEquals(DisplayStyle.Style.LIST, live.getDisplayStyle().getStyle());
        assertFalse(live.getDisplayStyle().isFloat());
        assertFalse(live.isFinishing());
    }

    /** The floating lens dragged past the screen's top left corner stops at the corner. */
    @Test
    public void theFloatingLensStopsAtTheTopLeftCorner() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        ControlPlayerView second = live.getPlayerViews()[1];
        second.findViewById(R.id.view_channel).performClick();
        idle(5);
        second.findViewById(R.id.view_pip).performClick();
        idle(5);
        View floating = live.getDisplayStyle().getSecondView();
        long t = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, -3000, -3000, 0));
        assertEquals(0f, floating.getX(), 0f);
        assertEquals(0f, floating.getY(), 0f);
    }

    /** A damaged card in the camera is reminded of when its live view opens. */
    @Test
    public void aDamagedCardIsRemindedOf() throws Exception {
        World.get().device("iot-two-lens-01").properties.addProperty("StorageStatus", 84);
        BinocularCameraActivity live = openFromTheList(false);
        SignedIn.idleUntil(() -> live.getSupportFragmentManager().findFragmentByTag("sdcard_damage_dialog") != null);
        assertNotNull(live.getSupportFragmentManager().findFragmentByTag("sdcard_damage_dialog"));
    }

    /** With paid cloud storage the cloud entry, tapped before the VIP state is known, opens the two-lens cloud video, which plays the lenses. */
    @Test
    public void cloudEntryOpensTwoLensCloudVideoWhenPaid() throws Exception {
        BinocularCameraActivity live = openFromTheList(true);
        live.setVipExpireInfo(null); // the resume's VIP query not yet answered: the tap fetches it
        live.findViewById(R.id.view_control_open_cloud_video).performClick();
        for (int i = 0; i < 100 && shadowOf(live).peekNextStartedActivity() == null; i++) {
            idle(1);
        }
        Intent cloud = shadowOf(live).getNextStartedActivity();
        assertEquals(BinocularCloudVideoActivity.class.getName(), cloud.getComponent().getClassName());
        BinocularCloudVideoActivity video = Robolectric.buildActivity(BinocularCloudVideoActivity.class, cloud).setup().get();
        assertTrue(video.getCurrentPlayer().getCameraInfo().getIotId().startsWith("iot-two-lens-01"));
    }

    /** Both lenses stopped with their play buttons: the call button finds no lens to talk through and the call view stays idle. */
    @Test
    public void callWithBothLensesStoppedStaysIdle() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        for (ControlPlayerView lens : live.getPlayerViews()) {
            lens.findViewById(R.id.view_player_start).performClick();
        }
        idle(5);
        assertFalse(live.isPlaying());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PortraitPhoneCallView call = ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getPhoneCallView();
        call.performClick();
        idle(5);
        assertEquals(PortraitPhoneCallView.STATE_IDLE, call.getState());
        assertFalse(live.isFinishing());
    }

    /** Back while a lens is talking is ignored: the live view stays open. */
    @Test
    public void backWhileTalkingKeepsTheCall() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getPhoneCallView().performClick();
        idle(5);
        assertTrue(live.isSpeaking());
        live.onBackClick();
        assertFalse(live.isFinishing());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f - 15, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The panel's rocker drives the focused lens: held up, then released, it moves that lens up and stops it. */
    @Test
    public void heldRockerMovesTheFocusedLensUpThenStops() throws Exception {
        BinocularCameraActivity live = openFromTheList(false);
        RockerView rocker = live.findViewById(R.id.view_stub_sky_camera_control_v2).findViewById(R.id.view_rocker);
        assertTrue(rocker.isEnabled());
        rocker.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 160, 160);
        touch(rocker, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // held over half a second: the stop goes at once
        touch(rocker, MotionEvent.ACTION_UP);
        // the lens (_02) is asked on the PTZ thread: up (action 2), then the stop
        World.Device lens = World.get().device("iot-two-lens-01-c2");
        SignedIn.idleUntil(() -> { synchronized (World.get()) { return lens.serviceLog.toString().contains("StopPTZAction"); } });
        synchronized (World.get()) {
            JsonObject first = lens.serviceLog.get(0);
            assertEquals("StartPTZAction", first.get("identifier").getAsString());
            assertEquals(2, first.getAsJsonObject("args").get("ActionType").getAsInt());
            assertTrue(lens.serviceLog.toString().contains("StopPTZAction"));
        }
    }
}
