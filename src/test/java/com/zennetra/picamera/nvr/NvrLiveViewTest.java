package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NVRFourPlayerView;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.World;

/**
 * The NVR live view as Home's device list opens it (a tile per channel).
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveViewTest {
    private static final String NVR = "iot-nvr-01";
    private static ActivityController<NVRActivity> screen;

    @Before
    public void reset() throws Exception {
        freshWorld();
    }

    /** A fresh stand-in world, and an app that holds no devices yet. */
    public static void freshWorld() throws Exception {
        World.reset();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());   // a test before may have cleared it
        // A started app has no devices yet: devices an earlier test's screens still hold would keep
        // the protocol they learned on that test's channels, and this session's channels would
        // switch them back to the default one.
        Field devices = IotDeviceFactory.class.getDeclaredField("deviceCache");
        devices.setAccessible(true);
        ((LruCache<?, ?>) devices.get(null)).evictAll();
    }

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From the start with a stored session: Home lists the NVR (its channels joined) and its row opens the live view. */
    public static NVRActivity openFromHome() throws Exception {
        return openFromHome(NVR, 2);
    }

    /** As openFromHome(), for the NVR nvr with this many channels. */
    public static NVRActivity openFromHome(String nvr, int channels) throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        SignedIn.idleUntil(() -> {
            CameraInfo listed = App.getInstance().getSessionHolder().getCameraById(nvr);
            return listed != null && listed.getChildCameras() != null && listed.getChildCameras().size() == channels;
        });
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        List<CameraInfo> shown = ((CameraListAdapter) list.getAdapter()).getDeviceList();
        int row = list.getAdapter().getItemCount() - shown.size();   // the banner's rows come first
        for (int i = 0; i < shown.size(); i++) {
            if (nvr.equals(shown.get(i).getIotId())) {
                row += i;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.homeui_camera_poster).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(NVRActivity.class, open).setup();
        idle();
        return screen.get();
    }

    @Test
    public void homeOpensTheNvrWithATilePerChannel() throws Exception {
        NVRActivity activity = openFromHome();
        assertEquals(2, activity.getWindowConfig().getChannels().size());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void fourWindowsAndTheChannelDrawerSelectTheSecondChannel() throws Exception {
        NVRActivity live = openFromHome();
        live.findViewById(R.id.view_multi_channel).performClick();
        assertTrue(live.getWindowConfig().isMultiWindow());
        live.findViewById(R.id.view_menu).performClick();
        assertEquals(View.VISIBLE, live.getDrawerView().getVisibility());
        shadowOf((ListView) live.findViewById(R.id.listview_sub_device)).performItemClick(1);
        assertEquals(View.GONE, live.getDrawerView().getVisibility());
        assertEquals("iot-nvr-01-ch2", live.getPlayerPresenter().getCameraInfo().getIotId());
    }

    @Test
    public void theTileSnapsAndRecordsAndUnpaidPlaybackOpensTheSdCard() throws Exception {
        NVRActivity live = openFromHome();
        View bar = (View) live.findViewById(R.id.view_multi_channel).getParent();
        bar.findViewById(R.id.view_control_snap_picture).performClick();
        assertEquals(live.getString(R.string.snapshot_saved), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bar.findViewById(R.id.view_control_phone_video_record).performClick();   // the bar hands the tile its stop listener
        View tile = live.getPlayerPresenter().getPlayerView();
        tile.findViewById(R.id.view_control_phone_video_record).performClick();
        assertTrue(live.getPlayerPresenter().getPlayerView().isRecording());
        tile.findViewById(R.id.view_control_phone_video_record).performClick();
        assertFalse(live.getPlayerPresenter().getPlayerView().isRecording());

        bar.findViewById(R.id.view_control_open_pvr).performClick();
        SignedIn.idleUntil(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent pvr = shadowOf(live).getNextStartedActivity();
        assertEquals(PVRActivity.class.getName(), pvr.getComponent().getClassName());
        assertEquals("iot-nvr-01-ch1", pvr.getStringExtra("extra_iot_id"));
    }

    /** Services the channel's camera was asked for since the test began. */
    private static boolean asked(String service) {
        return World.get().device("iot-nvr-01-ch1").serviceLog.stream()
                .anyMatch(call -> service.equals(call.get("identifier").getAsString()));
    }

    @Test
    public void pushToTalkStartsAndStopsTheChannelsIntercom() throws Exception {
        NVRActivity live = openFromHome();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the panel's controls wake a second after the channel plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        PortraitSpeakingView talk = ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getSpeakingView();
        for (int i = 0; i < 250 && !talk.isEnabled(); i++) {   // under load the channel may start playing later
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(talk.isEnabled());
        PlaybackSession session = live.getPlayerPresenter().getPlaybackSession();
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SignedIn.idleUntil(session::isPrepared);   // the intercom reported the talk ready
        assertEquals(SpeakerHelper.STATE_SPEAKING, session.getState());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(SpeakerHelper.STATE_IDLE, session.getState());
    }

    /** A portrait call that is up is still shown in call when the window mode changes. */
    @Test
    public void aPortraitCallThatIsUpStaysInCallWhenTheWindowModeChanges() throws Exception {
        NVRActivity live = openFromHome();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the panel's controls wake a second after the channel plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        PortraitPhoneCallView call = ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getPhoneCallView();
        PlaybackSession session = live.getPlayerPresenter().getPlaybackSession();
        call.performClick();
        SignedIn.idleUntil(session::isPrepared);   // the intercom reported the call ready
        assertEquals(PortraitPhoneCallView.STATE_CALLING, call.getState());
        live.findViewById(R.id.view_multi_channel).performClick();
        assertEquals(SpeakerHelper.STATE_PHONE_CALL, session.getState());
        assertEquals(PortraitPhoneCallView.STATE_CALLING, call.getState());
    }

    @Test
    public void theFullscreenTilesPhoneCallDialsCountsItsTimeAndHangsUp() throws Exception {
        NVRActivity live = openFromHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View tile = live.getPlayerPresenter().getPlayerView();
        tile.findViewById(R.id.view_open_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        Configuration land = new Configuration(live.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(land);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the tile takes the session's news a second later
        View opener = tile.findViewById(R.id.view_speaking_panel_opener);
        View video = tile.findViewById(R.id.layout_landscape_player);   // a tap on the video shows the controls
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(opener.isShown() && opener.isEnabled());
        opener.performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.layout_speaking_panel).getVisibility());
        PlaybackSession session = live.getPlayerPresenter().getPlaybackSession();
        TextView timer = tile.findViewById(R.id.view_phonecall_timer);
        tile.findViewById(R.id.view_phonecall_mode).performClick();   // the panel opens in call mode: this dials
        SignedIn.idleUntil(session::isPrepared);   // the intercom reported the call ready
        assertEquals(SpeakerHelper.STATE_PHONE_CALL, session.getState());
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(asked("StartIpcVoiceCall"));   // the camera's side of the call was opened
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(SpeakerHelper.STATE_PHONE_CALL, session.getState());
        assertEquals(3, session.getDuration());
        assertEquals(DeviceUtils.formatDuration(3), timer.getText().toString());

        tile.findViewById(R.id.view_phonecall_mode).performClick();
        idle();
        assertEquals(SpeakerHelper.STATE_IDLE, session.getState());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertTrue(asked("StopIpcVoiceCall"));

        tile.findViewById(R.id.view_phonecall_mode).performClick();   // dials again, and the screen closes during the call
        SignedIn.idleUntil(session::isPrepared);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.pause().stop().destroy();
        String shown = timer.getText().toString();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, timer.getText().toString());   // the closed screen's tile counts no more
    }

    /** Four windows on an NVR opened before its channels came: the call button (in call mode from the start) finds no call. */
    @Test
    public void theFourWindowCallButtonWithoutAChannelDoesNothing() throws Exception {
        SignedIn.withCameras();   // the NVR listed, its channels not yet matched
        NVRActivity.start(RuntimeEnvironment.getApplication(), App.getInstance().getSessionHolder().getCameraById(NVR));
        NVRActivity live = SignedIn.openStarted(null);
        NVRFourPlayerView four = new NVRFourPlayerView(live, null);
        four.findViewById(R.id.view_nvr_phonecall_mode).performClick();
        assertEquals(live.getString(R.string.click_call), ((TextView) four.findViewById(R.id.view_nvr_hint_phonecall)).getText().toString());
    }

    /** The four-window view, shown in landscape during a call, counts the call until it is taken away. */
    @Test
    public void theFourWindowCallTimerStopsWhenTheViewIsTakenAway() throws Exception {
        NVRActivity live = openFromHome();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the panel's controls wake a second after the channel plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        PlaybackSession session = live.getPlayerPresenter().getPlaybackSession();
        ((PortraitPhoneTalkLayout) live.findViewById(R.id.view_open_speak_panel)).getPhoneCallView().performClick();
        SignedIn.idleUntil(session::isPrepared);   // the intercom reported the call ready
        Configuration land = new Configuration(live.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(land);
        ViewGroup content = live.findViewById(android.R.id.content);
        NVRFourPlayerView four = new NVRFourPlayerView(live, null);
        for (NVRControlPlayerView tile : four.getPlayerViews()) {
            new NVRCameraPlayerPresenter(live, live).bindPlayerView(tile);   // as the live view binds its tiles
        }
        content.addView(four);
        TextView timer = four.findViewById(R.id.view_nvr_phonecall_timer);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(DeviceUtils.formatDuration(session.getDuration()), timer.getText().toString());
        content.removeView(four);
        String shown = timer.getText().toString();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, timer.getText().toString());
        content.addView(four);   // shown again during the call, it counts on
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DeviceUtils.formatDuration(session.getDuration()), timer.getText().toString());
    }

    /** A closed live view leaves none of its tiles with the app's network monitor. */
    @Test
    public void closingTheLiveViewLetsGoOfTheNetworkMonitor() throws Exception {
        NVRCameraPlayerPresenter tile = openFromHome().getPlayerPresenter();
        screen.pause().stop().destroy();
        Field held = NetworkMonitor2.class.getDeclaredField("listeners");
        held.setAccessible(true);
        Field listener = NVRCameraPlayerPresenter.class.getDeclaredField("networkListener");
        listener.setAccessible(true);
        assertFalse(((List<?>) held.get(App.getInstance().getDeviceManager())).contains(listener.get(tile)));
    }

    @Test
    public void theTilesResolutionGoesToTheChannelsCamera() throws Exception {
        NVRActivity live = openFromHome();
        CameraResolutionView resolution = live.getPlayerPresenter().getPlayerView().findViewById(R.id.view_resolution);
        SignedIn.idleUntil(() -> resolution.getResolutions().size() > 1);
        int before = World.get().device("iot-nvr-01-ch1").properties.get("StreamVideoQuality").getAsInt();
        resolution.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        int chosen = resolution.getResolutions().get(0).getId() != before ? 0 : 1;
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(chosen));
        SignedIn.idleUntil(() -> World.get().device("iot-nvr-01-ch1").properties.get("StreamVideoQuality").getAsInt() != before);
        assertEquals(resolution.getResolutions().get(chosen).getId(),
                World.get().device("iot-nvr-01-ch1").properties.get("StreamVideoQuality").getAsInt());
    }

    @Test
    public void channelsAreMatchedByTheirNameAndModel() throws Exception {
        openFromHome();
        CameraInfo nvr = App.getInstance().getSessionHolder().getCameraById(NVR);
        assertEquals("iot-nvr-01-ch2", nvr.getDeviceMap().get(2).getIotId());   // as Home's channel query matched them
        DeviceInfo2 other = new DeviceInfo2();   // named as the first channel, but of another model
        other.setIotId("iot-other");
        other.setDeviceName(nvr.getDeviceMap().get(1).getDn());
        other.setProductKey("a1Other0001");
        nvr.setDeviceMap(null);
        List<SparseArray<DeviceInfo2>> matched = new ArrayList<>();
        Thread query = new Thread(() -> matched.add(new ChannelValidator().matchChannels(nvr, Collections.singletonList(other))));
        query.start();   // the app asks off the main thread
        SignedIn.idleUntil(() -> !query.isAlive());
        assertEquals(0, matched.get(0).size());
    }
}
