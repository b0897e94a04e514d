package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.nvrsetting.NvrImageFlipActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingAlarmActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingsActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.CloudServer;
import standin.World;

/**
 * The NVR live view as Home's device list opens it (a tile per channel), and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveViewTest {
    private static final String NVR = "iot-nvr-01";

    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    @Before
    public void freshWorld() {
        World.reset();
    }

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From the start with a stored session: Home lists the NVR (its channels joined) and its row opens the live view. */
    static NVRActivity openFromHome() throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        SignedIn.idleUntil(() -> {
            CameraInfo nvr = App.getInstance().getSessionHolder().getCameraById(NVR);
            return nvr != null && nvr.getChildCameras() != null && nvr.getChildCameras().size() == 2;
        });
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        List<CameraInfo> shown = ((CameraListAdapter) list.getAdapter()).getDeviceList();
        int row = list.getAdapter().getItemCount() - shown.size();   // the banner's rows come first
        for (int i = 0; i < shown.size(); i++) {
            if (NVR.equals(shown.get(i).getIotId())) {
                row += i;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.homeui_camera_poster).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), open.getComponent().getClassName());
        NVRActivity live = Robolectric.buildActivity(NVRActivity.class, open).setup().get();
        idle();
        return live;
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

    @Test
    public void theNvrSettingsSwitchTheFirstChannelsMotionAlarm() throws Exception {
        NVRActivity live = openFromHome();
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        NvrSettingsActivity settings = Robolectric.buildActivity(NvrSettingsActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.view_setting_alarm_switch).performClick();
        NvrSettingAlarmActivity alarm = Robolectric.buildActivity(NvrSettingAlarmActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View motion = alarm.findViewById(R.id.view_motion_detect);
        SignedIn.idleUntil(motion::isEnabled);
        motion.performClick();
        SignedIn.idleUntil(() -> World.get().device("iot-nvr-01-ch1").settings.has("SK_SETTING_MOTIONDETECT"));
        assertEquals(1, World.get().device("iot-nvr-01-ch1").settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("enable").getAsInt());
    }
}
