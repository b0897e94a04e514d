package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.sky.clientcommon.FileHashUtils;
import com.zennetra.picamera.onvif.firmware.FirmwarePackages;
import com.zennetra.picamera.onvif.firmware.PackageSender;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifFillLightModeSettingActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifMotionVideoActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineScenarioActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineTriggerModeActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineVideoActivity;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmLightActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmTimeActivity;
import com.zennetra.picamera.codec.jcp.JcpParser;
import foundation.data.app.alarm.util.RectCodec;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.zennetra.picamera.onvif.setting.OnvifInfraredModeSettingActivity;
import com.zennetra.picamera.onvif.setting.OnvifSettingImageActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;
import com.zennetra.picamera.onvif.setting.OnvifVideoSettingActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.SeekBarSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.lan.LanCamera;

/**
 * The LAN camera jobs as the settings tab reaches them: search the network, log in to the camera
 * found, watch it, turn it and change its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LanCameraJobsTest {
    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());   // the vendor's firmware service
        camera = LanCamera.start();
    }

    @AfterClass
    public static void stopCamera() {
        LanCamera.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;   // on two cores a screen's ONVIF loads take over 20 s
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The settings tab's LAN search finds the camera; after the login its live view opens. */
    private static CameraOnvifActivity liveView() throws Exception {
        Intent search = fromSettingsTab(R.id.view_lan_onvif_device);
        assertEquals(OnvifActivityV2.class.getName(), search.getComponent().getClassName());

        ActivityController<OnvifActivityV2> controller = Robolectric.buildActivity(OnvifActivityV2.class, search).setup();
        final OnvifActivityV2 list = controller.get();
        final RecyclerView devices = list.findViewById(R.id.view_device_list);
        // The camera answers both searches: ONVIF (it opens) and the vendor's JCP (listed only).
        waitFor(() -> devices.getAdapter().getItemCount() == 2);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 1000);
        for (int i = 0; i < 2; i++) {
            devices.getLayoutManager().findViewByPosition(i).performClick();
        }

        return logIn(list);
    }

    /** The app's screens hold the settings tab (it reads the app's check for a new version back through one). */
    public static class SettingsTabHost extends BaseActivity {
        @Override
        protected void initUI() {
        }
    }

    /** The row of the settings tab opens its screen: the intent. */
    private static Intent fromSettingsTab(int row) {
        FragmentActivity host = Robolectric.buildActivity(SettingsTabHost.class).setup().get();
        HomeSettingsFragment settings = new HomeSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        settings.getView().findViewById(row).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The camera found asks for its login: the dialog takes it, the device info is read again and the live view opens. */
    private static CameraOnvifActivity logIn(FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null);
        AccountFragment login = (AccountFragment) screen.getSupportFragmentManager().findFragmentByTag("AccountFragment");
        View dialog = login.getView();
        ((EditText) dialog.findViewById(R.id.onvif_account_input)).setText("admin");
        ((EditText) dialog.findViewById(R.id.view_input_password)).setText("admin123");
        dialog.findViewById(R.id.view_confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraOnvifActivity.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(CameraOnvifActivity.class, live).setup().get();
    }

    @Test
    public void theSettingsTabFindsTheLanCameraAndOpensItsLiveViewAfterTheLogin() throws Exception {
        CameraOnvifActivity view = liveView();
        assertNotNull(view.getDevice());
        assertEquals(camera.getServiceUrl(), view.getDevice().getAddress());
        assertEquals("rtsp://admin:admin123@127.0.0.1:8554/main",
                view.getDevice().getPlayUrl(view.getDevice().getRtspMap().get("mainStream")));
    }

    @Test
    public void apModeJoinsTheCamerasAccessPointAndOpensTheCameraFoundThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ScanResult ap = new ScanResult();
        ap.SSID = "SKY-IPC-0001";
        ap.capabilities = "[ESS]";
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(ap));
        Intent open = fromSettingsTab(R.id.view_soft_ap_device);
        assertEquals(ApDeviceActivity.class.getName(), open.getComponent().getClassName());
        ApDeviceActivity setup = Robolectric.buildActivity(ApDeviceActivity.class, open).setup().get();
        RecyclerView aps = setup.findViewById(R.id.view_soft_ap_list);
        waitFor(() -> aps.getAdapter() != null && aps.getAdapter().getItemCount() == 1);
        aps.measure(0, 0);
        aps.layout(0, 0, 1000, 1000);
        aps.getLayoutManager().findViewByPosition(0).performClick();
        // the phone joins the access point the app asked for
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));   // every listener hears of it, the app's request among them
        }
        // the camera found there is asked for its details a moment later
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return setup.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null;
        });
        CameraOnvifActivity live = logIn(setup);
        assertEquals(camera.getServiceUrl(), live.getDevice().getAddress());
    }

    @Test
    public void theRockerTurnsTheCameraAndStopsItOnRelease() throws Exception {
        CameraOnvifActivity live = liveView();
        RockerView rocker = live.findViewById(R.id.view_rocker);
        rocker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 300, 300);
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));   // right of the centre
        waitFor(() -> camera.getState().getAsJsonObject("ptz").get("moving").getAsBoolean());
        assertEquals(0.5f, camera.getState().getAsJsonObject("ptz").get("x").getAsFloat(), 0f);
        assertEquals(0f, camera.getState().getAsJsonObject("ptz").get("y").getAsFloat(), 0f);
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 200, 150, 0));
        waitFor(() -> !camera.getState().getAsJsonObject("ptz").get("moving").getAsBoolean());
    }

    /** The live view's settings icon opens the camera's settings; once they have read the camera, a row opens its screen. */
    private static <T extends android.app.Activity> T settingsScreen(int row, Class<T> type) throws Exception {
        return open(settings(), row, type);
    }

    private static CameraOnvifSettingsActivity settings() throws Exception {
        CameraOnvifActivity live = liveView();
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        CameraOnvifSettingsActivity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        waitFor(() -> settings.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        return settings;
    }

    private static <T extends android.app.Activity> T open(android.app.Activity settings, int row, Class<T> type) {
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A slider let go at a value. */
    private static void drag(SeekBarSettingItemView slider, int value) {
        SeekBar bar = seekBar(slider);
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static SeekBar seekBar(SeekBarSettingItemView slider) {
        return (SeekBar) ((android.view.ViewGroup) slider.getChildAt(1)).getChildAt(0);
    }

    private static boolean loaded(java.lang.reflect.Field field, Object screen) {
        try {
            return field.get(screen) != null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theImageScreenSetsBrightnessAndFlip() throws Exception {
        OnvifSettingImageActivity image = settingsScreen(R.id.view_setting_image, OnvifSettingImageActivity.class);
        SeekBarSettingItemView brightness = image.findViewById(R.id.view_brightness);
        // the camera's settings have come (the screen holds them), not only its limits
        java.lang.reflect.Field settings = OnvifSettingImageActivity.class.getDeclaredField("imagingSettings");
        settings.setAccessible(true);
        waitFor(() -> brightness.isEnabled() && brightness.getMax() == 255 && image.findViewById(R.id.view_video_mirror_vertical).isEnabled()
                && loaded(settings, image));
        drag(brightness, 200);
        waitFor(() -> camera.getState().getAsJsonObject("imaging").get("Brightness").getAsFloat() == 200f);
        waitFor(() -> image.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        image.findViewById(R.id.view_video_mirror_vertical).performClick();
        waitFor(() -> camera.getState().getAsJsonObject("sky").getAsJsonObject("IMAGE").get("flip").getAsInt() == 3);
        assertTrue(image.findViewById(R.id.view_video_mirror_vertical).isSelected() && !image.findViewById(R.id.view_video_mirror_normal).isSelected());
    }

    @Test
    public void theVideoScreenSavesTheMainStreamsEncoder() throws Exception {
        OnvifVideoSettingActivity video = settingsScreen(R.id.view_setting_video, OnvifVideoSettingActivity.class);
        View main = video.getSupportFragmentManager().getFragments().get(0).getView();
        Spinner resolution = main.findViewById(R.id.onvif_stream_resolution);
        waitFor(() -> resolution.getAdapter() != null && resolution.getAdapter().getCount() == 2);
        resolution.setSelection(1);   // 1280x720
        ((EditText) main.findViewById(R.id.onvif_stream_bitrate)).setText("3000");
        video.findViewById(R.id.view_save).performClick();
        waitFor(() -> camera.getState().getAsJsonArray("encoders").get(0).getAsJsonObject().get("bitrate").getAsInt() == 3000);
        JsonObject encoder = camera.getState().getAsJsonArray("encoders").get(0).getAsJsonObject();
        assertEquals(1280, encoder.get("width").getAsInt());
        assertEquals(720, encoder.get("height").getAsInt());
    }

    private static int fillLight(String key) {
        return camera.getState().getAsJsonObject("sky").getAsJsonObject("FILLLIGHT").get(key).getAsInt();
    }

    @Test
    public void theInfraredAndFillLightScreensSetTheirModes() throws Exception {
        CameraOnvifSettingsActivity settings = settings();
        OnvifInfraredModeSettingActivity infrared = open(settings, R.id.view_infrared_mode, OnvifInfraredModeSettingActivity.class);
        infrared.findViewById(R.id.view_infrared_on_switch).performClick();
        waitFor(() -> fillLight("daynightmode") == 1);
        OnvifFillLightModeSettingActivity light = open(settings, R.id.view_fill_light_mode, OnvifFillLightModeSettingActivity.class);
        light.findViewById(R.id.view_fill_light_infrared).performClick();
        waitFor(() -> fillLight("filllightmode") == 1);
        assertEquals(1, fillLight("daynightmode"));
    }

    private static JsonObject sky(String setting) {
        return camera.getState().getAsJsonObject("sky").getAsJsonObject(setting);
    }

    @Test
    public void theMotionAreaScreenSavesTheCellsTapped() throws Exception {
        OnvifMotionVideoActivity area = settingsScreen(R.id.view_motion_detect_area, OnvifMotionVideoActivity.class);
        HumanView grid = area.findViewById(R.id.view_human);
        grid.measure(View.MeasureSpec.makeMeasureSpec(485, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(379, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 485, 379);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0));   // row 1, column 2
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 30, 0));
        area.findViewById(R.id.view_save).performClick();
        waitFor(() -> !sky("MOTIONDETECT").get("mbdesc").getAsString().isEmpty());
        char[][] saved = RectCodec.decode(sky("MOTIONDETECT").get("mbdesc").getAsString());
        assertEquals('1', saved[1][2]);
        assertEquals('0', saved[0][0]);
    }

    @Test
    public void theAlarmLightAndTimeScreensSetTheMotionAlarm() throws Exception {
        CameraOnvifSettingsActivity settings = settings();
        OnvifSettingAlarmLightActivity light = open(settings, R.id.view_motion_detect_flash, OnvifSettingAlarmLightActivity.class);
        light.findViewById(R.id.view_flash_switch).performClick();   // off -> on
        waitFor(() -> sky("MOTIONDETECT").get("white_light").getAsInt() == 1);
        waitFor(() -> light.findViewById(R.id.view_flash_time).getVisibility() == View.VISIBLE);
        light.findViewById(R.id.view_flash_time).performClick();
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.view_setting_alarm_light_time_list);
        times.performItemClick(null, 2, 2);   // 20 s
        waitFor(() -> sky("MOTIONDETECT").get("duration").getAsInt() == 20);

        OnvifSettingAlarmTimeActivity time = open(settings, R.id.view_motion_detect_time, OnvifSettingAlarmTimeActivity.class);
        long shown = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > shown);   // the schedule read has been shown
        View week = time.findViewById(R.id.view_alarm_time_rect);
        week.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 240, 70);
        week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 25, 15, 0));   // day 1, 2 o'clock
        week.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 25, 15, 0));
        time.findViewById(R.id.view_save).performClick();
        waitFor(() -> JcpParser.parseTimeStrategy(sky("MOTIONDETECT").get("timestrategy").getAsString())[1] == 1 << 2);
        assertEquals(0, JcpParser.parseTimeStrategy(sky("MOTIONDETECT").get("timestrategy").getAsString())[0]);
    }

    @Test
    public void theLineCrossingScreenSavesTheLineDrawnAndItsBlink() throws Exception {
        OnvifVGLineVideoActivity vgline = settingsScreen(R.id.view_vgline, OnvifVGLineVideoActivity.class);
        VGLineView line = vgline.findViewById(R.id.view_vgline);
        line.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 480, 270);
        for (int[] end : new int[][]{{100, 100}, {300, 150}}) {
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end[0], end[1], 0));
            line.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, end[0], end[1], 0));
        }
        vgline.findViewById(R.id.view_save).performClick();
        waitFor(() -> sky("VGLINEDETECT").getAsJsonArray("points").get(0).getAsJsonObject().get("x").getAsInt() != 0);
        JsonObject end = sky("VGLINEDETECT").getAsJsonArray("points").get(1).getAsJsonObject();
        assertEquals(RectCodec.toStandardX(480, 300), end.get("x").getAsInt());
        assertEquals(RectCodec.toStandardY(270, 150), end.get("y").getAsInt());
        waitFor(() -> vgline.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        vgline.findViewById(R.id.view_setting_blink).performClick();   // off -> on
        waitFor(() -> sky("VGLINEDETECT").get("blink").getAsInt() == 1);
        waitFor(() -> vgline.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        OnvifVGLineTriggerModeActivity trigger = open(vgline, R.id.view_setting_trigger_mode, OnvifVGLineTriggerModeActivity.class);
        trigger.findViewById(R.id.view_detect_direction_b2a).performClick();
        waitFor(() -> sky("VGLINEDETECT").get("direction").getAsInt() == 1);
    }

    @Test
    public void theLineCrossingScreenOpensItsScenarioMode() throws Exception {
        OnvifVGLineVideoActivity vgline = settingsScreen(R.id.view_vgline, OnvifVGLineVideoActivity.class);
        open(vgline, R.id.view_setting_scenario_mode, OnvifVGLineScenarioActivity.class);
    }

    @Test
    public void theLineCrossingTriggerAndScenarioScreensSurviveBeingRecreated() throws Exception {
        OnvifVGLineVideoActivity vgline = settingsScreen(R.id.view_vgline, OnvifVGLineVideoActivity.class);
        vgline.findViewById(R.id.view_setting_trigger_mode).performClick();
        Robolectric.buildActivity(OnvifVGLineTriggerModeActivity.class, shadowOf(vgline).getNextStartedActivity())
                .setup().recreate();   // as on turning the phone
        vgline.findViewById(R.id.view_setting_scenario_mode).performClick();
        Robolectric.buildActivity(OnvifVGLineScenarioActivity.class, shadowOf(vgline).getNextStartedActivity())
                .setup().recreate();
    }

    @Test
    public void theLineCrossingScenarioAndTriggerScreensCloseWhenTheAppRestartedUnderThem() throws Exception {
        OnvifVGLineVideoActivity vgline = settingsScreen(R.id.view_vgline, OnvifVGLineVideoActivity.class);
        vgline.findViewById(R.id.view_setting_scenario_mode).performClick();
        Intent scenario = shadowOf(vgline).getNextStartedActivity();
        TimestampedCache.getInstance().pop(scenario.getStringExtra("extra_data_key"));   // a restart empties the cache
        TimestampedCache.getInstance().pop(scenario.getStringExtra("extra_data_key_2"));
        assertTrue(Robolectric.buildActivity(OnvifVGLineScenarioActivity.class, scenario).setup().get().isFinishing());
        vgline.findViewById(R.id.view_setting_trigger_mode).performClick();
        Intent trigger = shadowOf(vgline).getNextStartedActivity();
        TimestampedCache.getInstance().pop(trigger.getStringExtra("extra_data_key"));
        TimestampedCache.getInstance().pop(trigger.getStringExtra("extra_data_key_2"));
        assertTrue(Robolectric.buildActivity(OnvifVGLineTriggerModeActivity.class, trigger).setup().get().isFinishing());
    }

    @Test
    public void theResolutionPickedIsShown() throws Exception {
        CameraOnvifActivity live = liveView();
        CameraResolutionView resolution = live.findViewById(R.id.view_resolution);
        assertEquals("HD", resolution.getText().toString());
        resolution.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("SD", resolution.getText().toString());
    }

    @Test
    public void itsSettingsSetTheCardsRecordMode() throws Exception {
        OnvifStorageSettingActivity storage = settingsScreen(R.id.view_setting_storage, OnvifStorageSettingActivity.class);
        waitFor(() -> storage.findViewById(R.id.view_picture_change).isSelected());
        storage.findViewById(R.id.view_record_all_day).performClick();
        waitFor(() -> camera.getState().getAsJsonObject("sky").getAsJsonObject("STORAGE").getAsJsonArray("storage")
                .get(0).getAsJsonObject().get("recordmode").getAsInt() == OnvifStorageSettingActivity.RECORD_MODE_ALL_DAY);
    }

    @Test
    public void theCancelButtonOfTheFormatDialogLeavesTheCardAsItIs() throws Exception {
        OnvifStorageSettingActivity storage = settingsScreen(R.id.view_setting_storage, OnvifStorageSettingActivity.class);
        waitFor(() -> storage.findViewById(R.id.view_picture_change).isSelected());
        JsonObject card = camera.getState().getAsJsonObject("sky").getAsJsonObject("STORAGE").getAsJsonArray("storage").get(0).getAsJsonObject();
        long remain = card.get("remaincapacity").getAsLong();
        storage.findViewById(R.id.view_format).performClick();
        waitFor(() -> storage.getSupportFragmentManager().findFragmentByTag("confirmDialog") != null
                && storage.getSupportFragmentManager().findFragmentByTag("confirmDialog").getView() != null);
        View dialog = storage.getSupportFragmentManager().findFragmentByTag("confirmDialog").getView();
        TextView cancel = dialog.findViewById(R.id.view_cancel);
        // the button labelled Cancel, whichever of the two it is
        TextView button = storage.getString(R.string.cancel).equals(cancel.getText().toString()) ? cancel : dialog.findViewById(R.id.view_confirm);
        assertEquals(storage.getString(R.string.cancel), button.getText().toString());
        button.performClick();
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(remain, camera.getState().getAsJsonObject("sky").getAsJsonObject("STORAGE").getAsJsonArray("storage")
                .get(0).getAsJsonObject().get("remaincapacity").getAsLong());
    }

    @Test
    public void aFirmwarePackageIsPushedWholeOnlyWhenItsHashNamesIt() throws Exception {
        byte[] image = "VERSION=V9.9.9\nfirmware".getBytes(StandardCharsets.UTF_8);
        File file = new File(FirmwarePackages.getPackagePath("x"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        String hash = FileHashUtils.getFileHash(file);
        assertThrows(Exception.class, () -> new PackageSender(LanCamera.HOST, "x").sendFile());   // a name that is not its hash: nothing is sent
        assertNull(camera.getLastFirmware());
        assertTrue(file.renameTo(new File(FirmwarePackages.getPackagePath(hash))));
        new PackageSender(LanCamera.HOST, hash).sendFile();
        waitFor(() -> camera.getLastFirmware() != null);
        assertArrayEquals(image, camera.getLastFirmware());
        assertEquals("V9.9.9", camera.getState().getAsJsonObject("device").get("firmware").getAsString());
    }

    @Test
    public void theSettingsFindTheVendorsNewFirmwareAndPushItToTheCamera() throws Exception {
        JsonObject device = camera.getState().getAsJsonObject("device");
        CloudServer.get().registerDevice(device.get("serial").getAsString(), device.get("model").getAsString());
        byte[] image = "VERSION=V2.0.0\nfirmware".getBytes(StandardCharsets.UTF_8);
        CloudServer.get().publishFirmware("V2.0.0", "fixes", image);
        CameraOnvifActivity live = liveView();
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        CameraOnvifSettingsActivity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        CommonSettingItemView2 firmware = settings.findViewById(R.id.view_firmware_version);
        String version = device.get("firmware").getAsString();
        waitFor(() -> settings.getString(R.string.onvif_upgrade_available, version).equals(firmware.getOptionText()));
        firmware.performClick();   // confirm: download, push, wait for the camera to run it
        waitFor(() -> settings.getString(R.string.onvif_upgrade_done).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, camera.getLastFirmware());
        assertEquals("V2.0.0", camera.getState().getAsJsonObject("device").get("firmware").getAsString());
        assertEquals("V2.0.0", firmware.getOptionText());
    }
}
