package com.zennetra.picamera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.home.tabcamera.UpgradeManager;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.mine.PersonalProfileActivity;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import standin.CloudServer;
import standin.World;

/** From the start with a stored session: Splash goes Home; its tabs list the devices, open alarms and the profile, and pushed messages show. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    private HomeActivity home;

    @org.junit.After
    public void signOut() {
        World.reset();
        // the stored session lives in a singleton that outlasts the test (LoginTest starts without one)
        com.zennetra.picamera.skyhttp.login.LoginBusiness2.getInstance().clearToken();
    }

    @Before
    public void startSignedIn() throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void devicesTabListsTheAccountsDevices() {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        List<String> shown = new ArrayList<>();
        for (CameraInfo camera : ((CameraListAdapter) list.getAdapter()).getDeviceList()) {
            shown.add(camera.getIotId());
        }
        TreeSet<String> bound = new TreeSet<>();
        for (World.Device d : World.get().boundTo(World.get().getAccount().userId)) {
            if (d.parentIotId == null) {
                bound.add(d.iotId);
            }
        }
        assertEquals(bound, new TreeSet<>(shown));
        // the two-lens camera is online in the world, and its card says so
        View twoLens = holderAt(list, shown.indexOf("iot-two-lens-01") + 1);
        assertEquals(home.getString(R.string.online), ((TextView) twoLens.findViewById(R.id.view_line_state_text)).getText().toString());
    }

    @Test
    public void pullToRefreshShowsRenamesAndFirmwareOfJcpCameras() throws Exception {
        World.get().device("iot-jco-ipc-01").nickName = "Back door";
        CloudServer.get().publishFirmware("V9.0.0", "fixes", new byte[]{1});
        ((SmartRefreshLayout) home.findViewById(R.id.devicelist_refreshlayout)).autoRefresh();
        // the JCP camera's firmware check asks the camera's sysinfo, then the OTA service
        SignedIn.idleUntil(() -> UpgradeManager.getInstance().isUpgradeAvailable("iot-jco-ipc-01")
                && UpgradeManager.getInstance().isUpgradeAvailable("iot-two-lens-01"));
        assertTrue(UpgradeManager.getInstance().isUpgradeAvailable("iot-two-lens-01"));
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        int at = 1;
        while (!"iot-jco-ipc-01".equals(((CameraListAdapter) list.getAdapter()).getDeviceList().get(at - 1).getIotId())) {
            at++;
        }
        View card = holderAt(list, at);
        assertEquals("Back door", ((TextView) card.findViewById(R.id.view_title_text)).getText().toString());
        assertTrue(((RedPointImageView) card.findViewById(R.id.view_icon_setting)).isUnread());
    }

    private static View holderAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messageTabOpensAnAlarmInPlaybackAtThatMessage() throws Exception {
        home.findViewById(R.id.view_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        holderAt(home.findViewById(R.id.view_message_list), 0).performClick();
        Intent playback = nextStarted(home);
        // the account has no cloud-storage plan, so the message plays from the SD card
        assertEquals(PVRActivity.class.getName(), playback.getComponent().getClassName());
        MessageRecord record = (MessageRecord) TimestampedCache.getInstance().pop(playback.getStringExtra("extra_message_info"));
        assertEquals(playback.getStringExtra("extra_iot_id"), record.getIotId());
    }

    @Test
    public void settingsTabShowsTheUserAndOpensTheProfile() throws Exception {
        home.findViewById(R.id.view_settings).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView name = home.findViewById(R.id.view_user_name);
        assertEquals(World.get().getAccount().nickName, name.getText().toString());
        name.performClick();
        assertEquals(PersonalProfileActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void pushedMessagesOpenTheScreensTheyName() throws Exception {
        // the push callback is installed three seconds after the service is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE,
                "{\"messageType\": 3, \"fileName\": \"https://pages.example/notice\"}");
        Intent page = nextStarted(home);
        assertNotNull(page);
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pages.example/notice", page.getStringExtra("extra_url"));

        // a dialog whose button runs the SD-card action of a camera: its storage settings open
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE, "{\"messageType\": 1, \"messageTitle\": \"SD card\","
                + " \"buttonSetUps\": [{\"buttonText\": \"Check\", \"buttonType\": 3, \"buttonId\": \"b1\"}],"
                + " \"messageBody\": \"[{\\\"type\\\": \\\"SK_PUSHMESSAGE_TFCARD_ERROR\\\", \\\"deviceName\\\": \\\"SKYIPC0001\\\", \\\"buttonId\\\": \\\"b1\\\"}]\"}");
        SignedIn.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        TextView button = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("message_dialog")).requireView().findViewById(R.id.view_left);
        assertEquals("Check", button.getText().toString());
        button.performClick();
        Intent storage = nextStarted(home);
        assertEquals(SettingStorageActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals("iot-sky-ipc-01", storage.getStringExtra("extra_iot_id"));
    }
}
