package com.zennetra.picamera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabmessage.MessageAdapter;
import com.zennetra.picamera.home.tabmessage.MessageDataSource;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.home.search.SearchDeviceActivity;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.home.DeviceFilterAdapter;
import com.zennetra.picamera.home.TreeNode;
import com.zennetra.picamera.home.tabcamera.UpgradeManager;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.mine.PersonalProfileActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.nvr.NVRActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @org.junit.After
    public void signOut() {
        World.reset();
        // the stored session lives in a singleton that outlasts the test (LoginTest starts without one)
        com.zennetra.picamera.skyhttp.login.LoginBusiness2.getInstance().clearToken();
    }

    @Before
    public void startSignedIn() throws Exception {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = homeController.get();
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

    /** The devices the Devices tab shows. */
    private TreeSet<String> shownDevices() {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        TreeSet<String> shown = new TreeSet<>();
        for (CameraInfo camera : ((CameraListAdapter) list.getAdapter()).getDeviceList()) {
            shown.add(camera.getIotId());
        }
        return shown;
    }

    private static TreeSet<String> boundDevices() {
        TreeSet<String> bound = new TreeSet<>();
        for (World.Device d : World.get().boundTo(World.get().getAccount().userId)) {
            if (d.parentIotId == null) {
                bound.add(d.iotId);
            }
        }
        return bound;
    }

    @Test
    public void devicesTabListsTheAccountsDevices() throws Exception {
        assertEquals(boundDevices(), shownDevices());
        // the two-lens camera is online in the world, and its card says so (also once the cards asked their cameras' state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SignedIn.idleUntil(() -> App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01").getIpcState() != null);
        View twoLens = card("iot-two-lens-01");
        assertEquals(home.getString(R.string.online), ((TextView) twoLens.findViewById(R.id.view_line_state_text)).getText().toString());
    }

    @Test
    public void aLaterStartListsTheCachedDevicesWhileTheIotGatewayIsUnreachable() throws Exception {
        App.getInstance().getSessionHolder().clearCameras();   // a new process holds no list
        IoTAPIClient.unreachable = true;
        try {
            startSignedIn();
            assertEquals(boundDevices(), shownDevices());
        } finally {
            IoTAPIClient.unreachable = false;
        }
    }

    /** The Devices tab's card of a device (the banner comes first). */
    private View card(String iotId) {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        int at = 0;
        while (!iotId.equals(((CameraListAdapter) list.getAdapter()).getDeviceList().get(at).getIotId())) {
            at++;
        }
        return holderAt(list, at + 1);
    }

    @Test
    public void theNvrCardOpensTheNvrWithItsChannels() throws Exception {
        card("iot-nvr-01").findViewById(R.id.homeui_camera_poster).performClick();
        Intent live = nextStarted(home);
        assertEquals(NVRActivity.class.getName(), live.getComponent().getClassName());
        NVRActivity nvr = Robolectric.buildActivity(NVRActivity.class, live).setup().get();
        assertEquals(World.get().children("iot-nvr-01").size(), nvr.getWindowConfig().getChannels().size());
        assertEquals("iot-nvr-01-ch2", nvr.getWindowConfig().getChannels().get(2).getIotId());
    }

    /** Left and opened again, the live view reads the lens properties the first visit loaded (manufacturer 22: DeviceProperties). */
    @Test
    public void theTwoLensCardOpensItsLiveViewAgainAfterItWasLeft() throws Exception {
        for (int round = 0; round < 2; round++) {
            card("iot-two-lens-01").findViewById(R.id.view_player_binocular).performClick();
            Intent open = nextStarted(home);
            assertEquals(BinocularCameraActivity.class.getName(), open.getComponent().getClassName());
            ActivityController<BinocularCameraActivity> live =
                    Robolectric.buildActivity(BinocularCameraActivity.class, open).setup();
            SignedIn.idleUntil(() -> App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01-c2").getIpcState() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(live.get().isPlaying());
            live.pause().stop().destroy();
        }
    }

    @Test
    public void pullToRefreshShowsRenamesFirmwareOfJcpCamerasAndTheBanner() throws Exception {
        World.get().device("iot-jco-ipc-01").nickName = "Back door";
        CloudServer.get().publishFirmware("V9.0.0", "fixes", new byte[]{1});
        CloudServer.get().publishBanner("android.resource://com.zennetra.picamera/drawable/my_setting_banner", 2, "https://pages.example/offer");
        ((SmartRefreshLayout) home.findViewById(R.id.devicelist_refreshlayout)).autoRefresh();
        // the JCP camera's firmware check asks the camera's sysinfo, then the OTA service; the renamed
        // card is redrawn with the list, so its red point may come before the other cameras answer
        SignedIn.idleUntil(() -> ((RedPointImageView) card("iot-jco-ipc-01").findViewById(R.id.view_icon_setting)).isUnread()
                && UpgradeManager.getInstance().isUpgradeAvailable("iot-two-lens-01"));
        assertTrue(UpgradeManager.getInstance().isUpgradeAvailable("iot-two-lens-01"));
        View card = card("iot-jco-ipc-01");
        assertEquals("Back door", ((TextView) card.findViewById(R.id.view_title_text)).getText().toString());
        assertTrue(((RedPointImageView) card.findViewById(R.id.view_icon_setting)).isUnread());

        // the banner published since the start heads the list; a tap opens its page
        Intent[] started = new Intent[1];
        SignedIn.idleUntil(() -> {   // once the banner's picture is bound
            RecyclerView banner = (RecyclerView) holderAt(home.findViewById(R.id.layout_vertical_view), 0);
            banner.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
            banner.layout(0, 0, 320, 140);
            if (banner.getChildCount() > 0) {
                banner.getChildAt(0).performClick();
            }
            return (started[0] = shadowOf(home).getNextStartedActivity()) != null;
        });
        Intent page = started[0];
        assertNotNull(page);
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pages.example/offer", page.getStringExtra("extra_url"));
    }

    @Test
    public void theCloudMarketTabOpensTheMarket() throws Exception {
        View market = home.findViewById(R.id.view_cloud_market);
        assertTrue(market.isShown());
        market.performClick();
        assertEquals(CloudMarketActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** Back shows a hint; only a second back within five seconds leaves the app (the process exits). */
    @Test
    public void backTwiceWithinFiveSecondsExits() throws Exception {
        // the host's clock starts near zero, a phone's far from the first press's "last press" (0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(home.getString(R.string.operate_again_for_exit), ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(home.isFinishing());
            assertEquals(-1, exit[0]);
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException expected) {
            // System.exit, held back so the test run goes on
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertTrue(home.isFinishing());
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
        RecyclerView list = home.findViewById(R.id.view_message_list);
        SignedIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        holderAt(list, 0).performClick();
        Intent playback = nextStarted(home);
        // the account has no cloud-storage plan, so the message plays from the SD card
        assertEquals(PVRActivity.class.getName(), playback.getComponent().getClassName());
        MessageRecord record = (MessageRecord) TimestampedCache.getInstance().pop(playback.getStringExtra("extra_message_info"));
        assertEquals(playback.getStringExtra("extra_iot_id"), record.getIotId());
    }

    private HomeMessageFragment messagesTab() throws Exception {
        home.findViewById(R.id.view_message).performClick();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMessageFragment) {
                return (HomeMessageFragment) f;
            }
        }
        return null;
    }

    private static MessageDataSource shownMessages(HomeMessageFragment tab) {
        return ((MessageAdapter) ((RecyclerView) tab.requireView().findViewById(R.id.view_message_list)).getAdapter()).getDataSource();
    }

    @Test
    public void messagesFilterByTheDeviceTreeAndTheirDaysAreMarked() throws Exception {
        HomeMessageFragment tab = messagesTab();
        MessageRecord newest = shownMessages(tab).getRecord(0);
        ((ViewGroup) tab.requireView().findViewById(R.id.view_title)).getChildAt(0).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView tree = filter.findViewById(R.id.recyclerview_filter_device);
        // all devices are picked at first: "all" drops them; the two-lens camera is a title row: opened, its first lens is picked
        holderAt(tree, 0).performClick();
        List<TreeNode<CameraInfo>> rows = ((DeviceFilterAdapter) tree.getAdapter()).getItems();
        int lens = 0;
        while (rows.get(lens).getData() == null || !"iot-two-lens-01".equals(rows.get(lens).getData().getIotId())) {
            lens++;
        }
        holderAt(tree, lens).performClick();
        assertEquals("iot-two-lens-01-c1", rows.get(lens + 1).getData().getIotId());
        holderAt(tree, lens + 1).performClick();
        filter.findViewById(R.id.view_confirm_button).performClick();
        SignedIn.idleUntil(() -> shownMessages(tab).getCount() > 0 && "iot-two-lens-01-c1".equals(shownMessages(tab).getRecord(0).getIotId()));
        assertEquals(3, shownMessages(tab).getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("iot-two-lens-01-c1", shownMessages(tab).getRecord(i).getIotId());
        }

        // the calendar marks the day of the newest message
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(newest.getGmtCreate());
        ((ViewGroup) tab.requireView().findViewById(R.id.view_title)).getChildAt(0).performClick();
        filter.findViewById(R.id.view_calendar_button).performClick();
        View calendarPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CalendarView calendar = calendarPopup.findViewById(R.id.view_calendar);
        java.lang.reflect.Field schemes = CalendarView.class.getDeclaredField("schemes");
        schemes.setAccessible(true);
        assertTrue(((java.util.Map<?, ?>) schemes.get(calendar)).containsKey(String.format(java.util.Locale.US, "%04d%02d%02d",
                day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void aDeviceTappedBelowAnOpenedTitleShowsItsCheck() throws Exception {
        HomeMessageFragment tab = messagesTab();
        ((ViewGroup) tab.requireView().findViewById(R.id.view_title)).getChildAt(0).performClick();
        RecyclerView tree = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recyclerview_filter_device);
        // all devices are picked at first: the first title is opened, then a camera listed below it is dropped
        List<TreeNode<CameraInfo>> rows = ((DeviceFilterAdapter) tree.getAdapter()).getItems();
        int below = 0;
        while (rows.get(below).getLevel() != DeviceFilterAdapter.VIEW_TYPE_TITLE) {
            below++;
        }
        holderAt(tree, below).performClick();
        while (rows.get(below).getLevel() != DeviceFilterAdapter.VIEW_TYPE_FIRST_ITEM_ALT) {
            below++;
        }
        holderAt(tree, below).performClick();
        ImageView check = holderAt(tree, below).findViewById(R.id.view_right_icon);
        assertEquals(R.drawable.news_list_choose02_normal, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messagesAreDeletedInEditModeAndAllMarkedRead() throws Exception {
        HomeMessageFragment tab = messagesTab();
        ViewGroup title = tab.requireView().findViewById(R.id.view_title);
        RecyclerView list = tab.requireView().findViewById(R.id.view_message_list);
        MessageRecord first = shownMessages(tab).getRecord(0);
        title.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.statistics_bar).getVisibility());
        // the edit bar offers select all and delete; its unused mark-read view takes no tap
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.view_mark_read).getVisibility());
        holderAt(list, 0).performClick();
        tab.requireView().findViewById(R.id.view_delete).performClick();
        SignedIn.idleUntil(() -> shownMessages(tab).getRecord(0) != first);
        title.getChildAt(4).performClick();
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.statistics_bar).getVisibility());

        title.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("mark_all_message_fragment")).requireView()
                .findViewById(R.id.view_right).performClick();
        // the list is loaded again from the cloud 3.5 s after it marked them
        for (int i = 0; i < 200 && shownMessages(tab).getRecord(0).getReadStatus() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int i = 0; i < shownMessages(tab).getCount(); i++) {
            assertEquals(1, shownMessages(tab).getRecord(i).getReadStatus());
            assertTrue(shownMessages(tab).getRecord(i).getMessageId() != first.getMessageId());
        }
    }

    @Test
    public void anEmptyAccountShowsTheAddDeviceViewThatOpensTheScan() throws Exception {
        for (World.Device d : World.get().getDevices()) {
            d.owner = null;
        }
        ((SmartRefreshLayout) home.findViewById(R.id.devicelist_refreshlayout)).autoRefresh();
        View add = home.findViewById(R.id.view_add_device_button);
        SignedIn.idleUntil(() -> add.isShown());
        assertTrue(add.isShown());
        add.performClick();
        assertEquals(ScanCamera2QRCodeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void searchFindsADeviceByNameAndOpensIt() throws Exception {
        home.findViewById(R.id.view_search_device).performClick();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, nextStarted(home)).setup().get();
        ((EditText) search.findViewById(R.id.view_search)).setText("porch");
        RecyclerView found = search.findViewById(R.id.view_device_list);
        assertEquals(1, found.getAdapter().getItemCount());
        holderAt(found, 0).performClick();
        Intent live = nextStarted(search);
        assertEquals("iot-jco-ipc-01", live.getStringExtra("extra_iot_id"));
    }

    @Test
    public void aHistoryTagTappedAfterFinishingDeleteModeSearchesAgain() throws Exception {
        home.findViewById(R.id.view_search_device).performClick();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, nextStarted(home)).setup().get();
        EditText input = search.findViewById(R.id.view_search);
        input.setText("porch");
        holderAt(search.findViewById(R.id.view_device_list), 0).performClick();
        SignedIn.idleUntil(() -> App.getInstance().getDaoSession().getTbSearchHistoryDao().count() == 1);
        input.setText("");
        ViewGroup history = search.findViewById(R.id.view_flex_history);
        SignedIn.idleUntil(() -> history.getChildCount() == 1);
        search.findViewById(R.id.view_delete).performClick();
        search.findViewById(R.id.view_finish).performClick();
        history.getChildAt(0).performClick();
        assertEquals("porch", input.getText().toString());
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.view_device_list)).getAdapter().getItemCount());
    }

    @Test
    public void listPlayShowsTheDevicesOfTheDevicesTab() throws Exception {
        home.findViewById(R.id.view_list_play_icon).performClick();
        CameraListPlayActivity play = Robolectric.buildActivity(CameraListPlayActivity.class, nextStarted(home)).setup().get();
        RecyclerView list = play.findViewById(R.id.layout_vertical_view);
        RecyclerView devices = home.findViewById(R.id.layout_vertical_view);
        assertEquals(((CameraListAdapter) devices.getAdapter()).getDeviceList().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        home.findViewById(R.id.view_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] rows = {R.id.layout_photo_album, R.id.layout_system_notice, R.id.layout_group_manager, R.id.layout_share_manager,
                R.id.view_about, R.id.view_upload_log, R.id.layout_tool, R.id.view_friend_manager, R.id.view_cloud_service,
                R.id.view_cloud_4g, R.id.view_soft_ap_device, R.id.view_lan_onvif_device, R.id.view_common_setting};
        String[] screens = {"GalleryActivity", "NoticeActivity", "GroupActivity", "ShareManagerActivity", "AboutActivity",
                "UploadLogActivity", "ToolsActivity", "FriendManagerActivity", "CloudMarketActivity", "CloudMarketActivity",
                "ApDeviceActivity", "OnvifActivityV2", "GeneralSettingActivity"};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent next = nextStarted(home);
            assertNotNull(screens[i], next);
            assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("." + screens[i]));
        }
    }

    @Test
    public void anUnformattedSdCardOffersItsFormattingInsteadOfPlayback() throws Exception {
        World.get().device("iot-sky-ipc-01").properties.addProperty("StorageStatus", 2);
        // the cards shown ask their cameras' state a second after the list is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CameraInfo sky = App.getInstance().getSessionHolder().getCameraById("iot-sky-ipc-01");
        SignedIn.idleUntil(() -> sky.getIpcState() != null);
        card("iot-sky-ipc-01").findViewById(R.id.view_icon_video).performClick();
        SignedIn.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("not_format_fragment") != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("not_format_fragment")).requireView()
                .findViewById(R.id.view_right).performClick();
        Intent storage = nextStarted(home);
        assertEquals(SettingStorageActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals("iot-sky-ipc-01", storage.getStringExtra("extra_iot_id"));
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

    /** The settings tab's poster is the first banner published, and a tap opens its page. */
    @Test
    public void theSettingsPosterIsThePublishedBanner() throws Exception {
        CloudServer.get().publishBanner("android.resource://com.zennetra.picamera/drawable/my_setting_banner", 2, "https://pages.example/poster");
        HomeActivity started = SignedIn.home();
        started.findViewById(R.id.view_settings).performClick();
        Intent[] page = new Intent[1];
        SignedIn.idleUntil(() -> {
            started.findViewById(R.id.view_poster).performClick();
            return (page[0] = shadowOf(started).getNextStartedActivity()) != null;
        });
        assertEquals(ProtocolActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("https://pages.example/poster", page[0].getStringExtra("extra_url"));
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

    /** A pushed image, shown while Home is turned: it comes back at its size. */
    @Test
    public void aPushedImageOutlivesATurnOfTheScreen() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE,
                "{\"messageType\": 2, \"fileName\": \"https://pages.example/offer.png\", \"imgWidthAndHight\": \"640*320\"}");
        SignedIn.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("imageDialog") != null);
        ViewGroup.LayoutParams shown = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("imageDialog")).requireView()
                .findViewById(R.id.view_image).getLayoutParams();
        homeController.recreate();
        home = homeController.get();
        SignedIn.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("imageDialog") != null);
        ViewGroup.LayoutParams again = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("imageDialog")).requireView()
                .findViewById(R.id.view_image).getLayoutParams();
        assertEquals(shown.width + "x" + shown.height, again.width + "x" + again.height);
    }

    /** A password changed on another phone: the pushed dialog's button signs this one out, back to the login screen. */
    @Test
    public void aPasswordChangedElsewhereSignsOut() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE, "{\"messageType\": 1, \"messageTitle\": \"Password changed\","
                + " \"buttonSetUps\": [{\"buttonText\": \"Sign in again\", \"buttonType\": 3, \"buttonId\": \"b1\"}],"
                + " \"messageBody\": \"[{\\\"type\\\": \\\"SK_PUSHMESSAGE_MODIFY_PASSWORD\\\", \\\"clientId\\\": \\\"other-phone\\\", \\\"buttonId\\\": \\\"b1\\\"}]\"}");
        SignedIn.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("message_dialog")).requireView()
                .findViewById(R.id.view_left).performClick();
        Intent login = nextStarted(home);
        assertEquals(com.zennetra.picamera.login.LoginActivity.class.getName(), login.getComponent().getClassName());
        SignedIn.idleUntil(() -> App.getInstance().getSessionHolder().getCameraCount() == 0);
        assertEquals(0, App.getInstance().getSessionHolder().getCameraCount());
    }
}
