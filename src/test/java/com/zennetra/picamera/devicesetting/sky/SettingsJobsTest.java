package com.zennetra.picamera.devicesetting.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zennetra.picamera.login.SignedIn.idleUntil;
import static com.zennetra.picamera.login.SignedIn.openStarted;
import static com.zennetra.picamera.login.SignedIn.settled;
import static com.zennetra.picamera.login.SignedIn.startedLate;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.login.TokenData;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.utils.CameraSyncTask;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceInfoActivity;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.devicesetting.jco.JSettingNetworkActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.nvr.model.DeviceProtocol;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;
import standin.World;

/**
 * The camera settings jobs, each started the way the live view's settings button starts the hub,
 * acted on, and read back from the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    static {
        System.setProperty("picamera.cloud.url", CloudServer.start());
    }

    @Before
    public void freshWorld() {
        World.reset();
        App.getInstance().getSessionHolder().clearCameras();
        // the account's session, and the IoT identity the app signs in after the account login
        TokenData tokens = new Gson().fromJson(CloudServer.get().signIn(
                World.get().getAccount().phone, World.get().getAccount().password), TokenData.class);
        LoginBusiness2.getInstance().saveRefreshToken(new RefreshToken(tokens));
        LoginBusiness.authCodeLogin(World.get().getAccount().authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code, String error) {
            }
        });
    }

    @After
    public void signOut() {
        // the session lives in a singleton that outlasts the test
        LoginBusiness2.getInstance().clearToken();
        LoginBusiness.logout(null);
    }

    /** A camera of the world as the device list puts it in the session. */
    static CameraInfo camera(String iotId) {
        World.Device d = World.get().device(iotId);
        AliDeviceInfo info = new AliDeviceInfo();
        info.setIotId(d.iotId);
        info.setProductKey(d.productKey);
        info.setDeviceName(d.deviceName);
        info.setNickName(d.nickName);
        info.setNodeType(d.nodeType);
        info.setStatus(d.status);
        info.setChannelCount(Math.max(1, World.get().children(iotId).size()));
        CameraInfo camera = new CameraInfo(info);
        DeviceProtocol protocol = DeviceProtocol.createDefault();
        protocol.setProtocol(d.protocol);
        camera.setNvrSettings(protocol);
        App.getInstance().getSessionHolder().getCameras().add(camera);
        new CameraSyncTask(Collections.singletonList(camera)).run();
        return camera;
    }

    /** The settings hub of a camera, opened by its live view's settings button. */
    static CameraSettingsActivity openHub(CameraInfo camera) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.startFromDeviceList(list, camera);
        Activity live = openStarted(list);
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        return openStarted(live);
    }

    @Test
    public void hubRowsFollowTheCameraAndOpenDeviceInfo() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        // the camera has an SD card, Wi-Fi and PTZ, no 4G and one SIM at most
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_storage).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_network).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_cruise).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.view_setting_4g_flow).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.view_setting_sim_manage).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.view_setting_video).getVisibility());
        hub.findViewById(R.id.view_setting_name).performClick();
        Activity info = openStarted(hub);
        assertEquals(SettingDeviceInfoActivity.class, info.getClass());
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("192.168.1.23") && shown.contains("SKY2023A0001"));
        // reboot, confirmed: the camera takes its Reboot service
        click(info, R.id.view_confirm);
        ((androidx.fragment.app.FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("rebootDialog").getView().findViewById(R.id.view_confirm).performClick();
        java.util.List<JsonObject> services = World.get().device("iot-sky-ipc-01").serviceLog;
        idleUntil(() -> !services.isEmpty() && "Reboot".equals(services.get(services.size() - 1).get("identifier").getAsString()));
        assertEquals("Reboot", services.get(services.size() - 1).get("identifier").getAsString());

        // rename: the name rule refuses a '#', a valid name reaches the camera's binding
        info.findViewById(R.id.view_setting_name).performClick();
        RenamedDeviceActivity rename = openStarted(info);
        EditText input = rename.findViewById(R.id.view_device_name);
        View done = ((ViewGroup) rename.findViewById(R.id.view_title)).getChildAt(4);
        input.setText("Hall#2");
        done.performClick();
        settled(rename);
        assertEquals("Living room", World.get().device("iot-sky-ipc-01").nickName);
        input.setText("Hall 2");
        done.performClick();
        idleUntil(() -> "Hall 2".equals(World.get().device("iot-sky-ipc-01").nickName));
        assertEquals("Hall 2", World.get().device("iot-sky-ipc-01").nickName);
    }

    @Test
    public void imageFlipWdrAndMirrorReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_image);
        SettingImageActivity image = openStarted(hub);
        click(image, R.id.view_image_flip);
        assertSoon(1, () -> sky("ImageFlipState"));
        click(image, R.id.view_wide_dynamic);
        assertSoon(1, () -> sky("WDRswitch"));
        click(image, R.id.view_video_mirror);
        click(openStarted(image), R.id.view_video_mirror_horizontal);
        assertSoon(2, () -> sky("ImageFlipState"));
        // the brightness slider, as the camera has it, dragged to 80: the others sent as they are
        click(image, R.id.view_setting_image_param);
        Activity params = openStarted(image);
        android.widget.SeekBar brightness = (android.widget.SeekBar) ((ViewGroup) ((ViewGroup) params.findViewById(R.id.view_brightness)).getChildAt(1)).getChildAt(0);
        assertEquals(50, brightness.getProgress());
        brightness.setProgress(80);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertSoon(80, () -> World.get().getProperty("iot-sky-ipc-01", "Image").getAsJsonObject().get("brightness").getAsInt());
        assertEquals(50, World.get().getProperty("iot-sky-ipc-01", "Image").getAsJsonObject().get("contrast").getAsInt());
        // the PTZ cruise: switched on, panorama
        click(hub, R.id.view_setting_cruise);
        Activity cruise = openStarted(hub);
        click(cruise, R.id.view_cruise_auto);
        assertSoon(1, () -> sky("CruisesSwitch"));
        click(cruise, R.id.view_panorama_cruise);
        assertSoon(1, () -> sky("CruiseMode"));
    }

    @Test
    public void aMirrorModeChosenAfterAnotherIsTheOnlyOneMarked() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        SettingVideoMirrorActivity.launch(list, camera("iot-sky-ipc-01"));
        Activity mirror = openStarted(list);   // the camera's mode is normal
        click(mirror, R.id.view_video_mirror_horizontal);
        assertSoon(2, () -> sky("ImageFlipState"));
        assertTrue(mirror.findViewById(R.id.view_video_mirror_horizontal).isSelected());
        assertFalse(mirror.findViewById(R.id.view_video_mirror_normal).isSelected());
    }

    @Test
    public void aMirrorModeAnsweredWhileAwayIsShownOnReturn() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        SettingVideoMirrorActivity.launch(list, camera("iot-sky-ipc-01"));
        org.robolectric.android.controller.ActivityController<SettingVideoMirrorActivity> screen =
                Robolectric.buildActivity(SettingVideoMirrorActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        SettingVideoMirrorActivity mirror = screen.get();
        settled(mirror);
        mirror.findViewById(R.id.view_video_mirror_horizontal).performClick();
        screen.pause().stop();   // left before the camera answers
        assertSoon(2, () -> sky("ImageFlipState"));
        settled(mirror);
        screen.restart().start().resume();
        assertEquals(View.INVISIBLE, mirror.findViewById(R.id.view_loading).getVisibility());
        assertTrue(mirror.findViewById(R.id.view_video_mirror_horizontal).isSelected());
    }

    @Test
    public void storageShowsTheCardFormatsItAndSetsTheRecordMode() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        hub.findViewById(R.id.view_setting_storage).performClick();
        SettingStorageActivity storage = openStarted(hub);
        click(storage, R.id.view_sdcard_format);
        storage.findViewById(R.id.view_confirm).performClick();
        // formatting empties the card: all of it is free again
        idleUntil(() -> World.get().getProperty("iot-sky-ipc-01", "StorageRemainCapacity").getAsDouble() == 30436.0);
        assertEquals(30436.0, World.get().getProperty("iot-sky-ipc-01", "StorageRemainCapacity").getAsDouble(), 0.1);
        click(storage, R.id.view_record_intelligent);
        assertSoon(SettingStorageActivity.RECORD_MODE_INTELLIGENT, () -> sky("StorageRecordMode"));
        assertFalse(storage.findViewById(R.id.view_record_all_day).isSelected());   // the camera's mode before
        // a camera reporting no card: the state shown, the format and record rows hidden
        World.get().device("iot-sky-ipc-01").properties.addProperty("StorageStatus", 0);
        click(hub, R.id.view_setting_storage);
        Activity card = openStarted(hub);
        assertTrue(texts(card.getWindow().getDecorView()).contains(card.getString(R.string.hint_not_insert_sdcard)));
        assertEquals(View.GONE, card.findViewById(R.id.view_format).getVisibility());
    }

    /** The format dialog's button labelled cancel only closes it: the card is not formatted. */
    @Test
    public void theFormatDialogsCancelButtonKeepsTheCard() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        hub.findViewById(R.id.view_setting_storage).performClick();
        SettingStorageActivity storage = openStarted(hub);
        double free = World.get().getProperty("iot-sky-ipc-01", "StorageRemainCapacity").getAsDouble();
        click(storage, R.id.view_sdcard_format);
        TextView cancel = storage.findViewById(R.id.view_cancel);
        TextView confirm = storage.findViewById(R.id.view_confirm);
        (storage.getString(R.string.cancel).contentEquals(cancel.getText()) ? cancel : confirm).performClick();
        idleUntil(() -> World.get().getProperty("iot-sky-ipc-01", "StorageRemainCapacity").getAsDouble() != free);
        assertEquals(free, World.get().getProperty("iot-sky-ipc-01", "StorageRemainCapacity").getAsDouble(), 0.1);
    }

    @Test
    public void advancedSettingsTimeZoneAndMtuReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_time_zone);
        Activity zone = openStarted(hub);
        click(zone, R.id.view_time_zone);
        Activity zones = openStarted(zone);
        ((ListView) zones.findViewById(R.id.view_timezone_list)).performItemClick(null, 2, 2);
        idleUntil(() -> World.get().getProperty("iot-sky-ipc-01", "NewTimeZone").getAsJsonObject().get("id").getAsInt() == 2);
        assertEquals(2, World.get().getProperty("iot-sky-ipc-01", "NewTimeZone").getAsJsonObject().get("id").getAsInt());

        click(hub, R.id.view_setting_advance);
        Activity advanced = openStarted(hub);
        click(advanced, R.id.view_mtu_setting);
        Activity mtu = openStarted(advanced);
        // the MTU rule: 1000 to 1500
        for (String typed : new String[]{"1501", "abc", "1400"}) {
            ((InputItemView) mtu.findViewById(R.id.view_mtu)).setInputText(typed);
            click(mtu, R.id.view_save);
        }
        assertSoon(1400, () -> sky("MTU"));
        // the scheduled reboot, on Mondays and Thursdays at 03:00 in the world: Sundays added
        click(advanced, R.id.view_timing_setting);
        Activity timing = openStarted(advanced);
        click(timing, R.id.view_regular_reboot);
        Activity reboot = openStarted(timing);
        ((ViewGroup) reboot.findViewById(R.id.view_week)).getChildAt(6).performClick();
        click(reboot, R.id.view_save);
        assertSoon("mon,thu,sun", () -> World.get().getProperty("iot-sky-ipc-01", "RebootPlan").getAsJsonObject().get("week").getAsString());
    }

    @Test
    public void devicePasswordAndWifiReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_password);
        Activity choice = openStarted(hub);
        click(choice, R.id.view_change_password_use_old_password);
        Activity password = openStarted(choice);
        // a wrong old password, or a repeat unlike the new one, changes nothing
        String[][] typed = {{"nope12", "abc123", "abc123"}, {"admin123", "abc123", "abc124"}, {"admin123", "abc123", "abc123"}};
        for (String[] t : typed) {
            assertNull(World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_PASSWORD").get("newpassword"));
            ((EditText) password.findViewById(R.id.set1_old_password)).setText(t[0]);
            ((EditText) password.findViewById(R.id.set1_new_password)).setText(t[1]);
            ((EditText) password.findViewById(R.id.set1_confirm_password)).setText(t[2]);
            click(password, R.id.view_confirm);
        }
        assertEquals("abc123", World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_PASSWORD").get("newpassword").getAsString());
        assertTrue(password.isFinishing());
        // by the SMS code sent to the account's phone: a wrong code changes nothing
        click(choice, R.id.view_change_password_use_phone_number);
        Activity bySms = openStarted(choice);
        String phone = World.get().getAccount().phone;
        String before = CloudServer.get().lastCaptcha(phone);
        click(bySms, R.id.set1_send_code);
        idleUntil(() -> !java.util.Objects.equals(before, CloudServer.get().lastCaptcha(phone)));
        ((EditText) bySms.findViewById(R.id.set1_new_password)).setText("sms456");
        ((EditText) bySms.findViewById(R.id.set1_confirm_password)).setText("sms456");
        for (String code : new String[]{"000000x", CloudServer.get().lastCaptcha(phone)}) {
            assertEquals("abc123", World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_PASSWORD").get("newpassword").getAsString());
            ((EditText) bySms.findViewById(R.id.set1_message_code)).setText(code);
            click(bySms, R.id.view_confirm);
        }
        assertSoon("sms456", () -> World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_PASSWORD").get("newpassword").getAsString());
        // Wi-Fi: the camera joins the network typed in
        click(hub, R.id.view_setting_network);
        Activity network = openStarted(hub);
        ((TextView) network.findViewById(R.id.view_input_wifi)).setText("Office");
        ((EditText) network.findViewById(R.id.view_input_password)).setText("secret123");
        click(network, R.id.view_confirm);
        assertSoon("Office", () -> World.get().getProperty("iot-sky-ipc-01", "WifiSSID").getAsString());
    }

    /** The Wi-Fi connecting dialog closed with back: its fragment is removed with it. */
    @Test
    public void theWifiConnectingDialogClosedWithBackIsRemoved() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_network);
        SettingNetworkActivity network = openStarted(hub);
        ((TextView) network.findViewById(R.id.view_input_wifi)).setText("Office");
        ((EditText) network.findViewById(R.id.view_input_password)).setText("secret123");
        click(network, R.id.view_confirm);
        androidx.fragment.app.Fragment connecting = network.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.zennetra.picamera.dialog.PromptDialog).findFirst().get();
        ((com.zennetra.picamera.dialog.PromptDialog) connecting).getDialog().onBackPressed();
        settled(network);
        assertFalse(network.getSupportFragmentManager().getFragments().contains(connecting));
    }

    /** The network screen turned while it explains the location request: it comes back with the explanation. */
    @Test
    public void theLocationExplanationOutlivesATurnOfTheNetworkScreen() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_network);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(hub).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<SettingNetworkActivity> network = Robolectric.buildActivity(SettingNetworkActivity.class, next[0]).setup();
        settled(network.get());
        String shown = texts(network.get().getSupportFragmentManager().findFragmentByTag("permissionDescription").requireView());
        network.recreate();
        settled(network.get());
        // the first is the re-created one (the turned screen asks again and shows a second)
        assertEquals(shown, texts(network.get().getSupportFragmentManager().getFragments().get(0).requireView()));
    }

    @Test
    public void jcoFirmwareUpgradeIsCheckedConfirmedAndDone() throws Exception {
        CloudServer.get().publishFirmware("V9.0.0", "fixes", new byte[]{1});
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        click(hub, R.id.view_setting_name);
        Activity info = openStarted(hub);
        click(info, R.id.view_firmware_version);
        Activity upgrade = openStarted(info);
        assertEquals(JSettingUpgradeActivity.class, upgrade.getClass());
        TextView confirm = upgrade.findViewById(R.id.view_confirm);
        idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(confirm.getText().toString()));   // checked: a newer version
        assertTrue(texts(upgrade.getWindow().getDecorView()).contains("V9.0.0"));
        click(upgrade, R.id.view_confirm);
        TextView state = upgrade.findViewById(R.id.view_upgrade_state_hint);
        pollUntil(() -> upgrade.getString(R.string.finish_upgrade).equals(state.getText().toString()));
        assertEquals(upgrade.getString(R.string.finish_upgrade), state.getText().toString());
        assertEquals("V9.0.0", World.get().device("iot-jco-ipc-01").firmwareVersion);
    }

    @Test
    public void jcoAdvancedSettingsHideTheLanRowTheCameraDoesNotOffer() throws Exception {
        Activity advanced = advancedSettings("iot-jco-ipc-01");
        assertEquals(View.GONE, advanced.findViewById(R.id.view_lan_setting).getVisibility());
    }

    @Test
    public void advancedSettingsHideTheLanRowWhenTheCameraReportsNoCapacities() throws Exception {
        World.get().device("iot-sky-ipc-01").settings.remove("SK_SETTING_CAPACITY");   // answers without a capacity map
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        assertEquals(View.GONE, advanced.findViewById(R.id.view_lan_setting).getVisibility());
    }

    @Test
    public void jcoMotionSensitivityIsWrittenAndReadBack() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        hub.findViewById(R.id.view_setting_alarm_switch).performClick();
        Activity alarm = openStarted(hub);
        ((ViewGroup) alarm.findViewById(R.id.layout_content)).getChildAt(1).performClick();   // motion sensitivity
        JSettingSensitivityActivity screen = openStarted(alarm);
        View medium = screen.findViewById(R.id.view_sensitivity_level_medium);
        idleUntil(medium::isSelected);   // the camera's thresh 50
        screen.findViewById(R.id.view_sensitivity_level_high).performClick();
        idleUntil(() -> screen.findViewById(R.id.view_sensitivity_level_high).isSelected());
        assertEquals("100", World.get().device("iot-jco-ipc-01").jcp.getAsJsonObject("mdmbcfg").get("thresh").getAsString());
        assertTrue(screen.findViewById(R.id.view_sensitivity_level_high).isSelected());
        assertFalse(medium.isSelected());   // only the level just set stays marked
        // the motion alarm's days: all cleared, saved, and read back
        ((ViewGroup) alarm.findViewById(R.id.layout_content)).getChildAt(2).performClick();
        Activity days = openStarted(alarm);
        click(days, R.id.layout_clean);
        click(days, R.id.view_save);
        idleUntil(() -> !"1111111".equals(jcp("mdmbcfg").get("timestrategy").getAsString()));
        assertNotEquals("1111111", jcp("mdmbcfg").get("timestrategy").getAsString());
        assertEquals("[0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(((AlarmTimeRectView) days.findViewById(R.id.view_time_rect)).getWeekDaysAsIntBit()));
        // the motion area over the live view: the camera's area read, cleared and saved
        ((ViewGroup) alarm.findViewById(R.id.layout_content)).getChildAt(0).performClick();
        Activity area = openStarted(alarm);
        com.evderix.jcoplus.ui.alarm.human.HumanView grid = area.findViewById(R.id.view_human);
        idleUntil(() -> grid.getRectData() != null);
        click(area, R.id.view_clean);
        click(area, R.id.view_save);
        idleUntil(() -> !"ffffffff".equals(jcp("mdmbcfg").get("mbdesc").getAsString()));
        assertTrue(jcp("mdmbcfg").get("mbdesc").getAsString(), jcp("mdmbcfg").get("mbdesc").getAsString().matches("[0,]+"));
        // the alarm sound (the last row): a barking dog
        ViewGroup rows = alarm.findViewById(R.id.layout_content);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity sound = openStarted(alarm);
        click(sound, R.id.view_dog);
        assertSoon("2", () -> jcp("alarmaudio").get("alarm_type").getAsString());
        assertTrue(sound.findViewById(R.id.view_dog).isSelected());
    }

    @Test
    public void jcoRowsOpenTheJcoScreens() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        hub.findViewById(R.id.view_setting_name).performClick();
        androidx.fragment.app.FragmentActivity info = openStarted(hub);
        assertEquals(JSettingDeviceInfoActivity.class, info.getClass());
        assertTrue(texts(info.getWindow().getDecorView()).contains("192.168.1.31"));
        // reboot, confirmed: the camera takes the system control command
        assertEquals(View.VISIBLE, info.findViewById(R.id.view_confirm).getVisibility());
        click(info, R.id.view_confirm);
        info.getSupportFragmentManager().findFragmentByTag("reboot").getView().findViewById(R.id.view_confirm).performClick();
        idleUntil(() -> info.getString(R.string.reboot_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("0", jcp("sysctrl").get("cmd").getAsString());
        assertEquals(info.getString(R.string.reboot_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the clock set from the phone's
        hub.findViewById(R.id.view_setting_time_zone).performClick();
        Activity clock = openStarted(hub);
        clock.findViewById(R.id.view_setting_synchronize).performClick();
        idleUntil(() -> !"1797321600".equals(jcp("timecfg").get("time").getAsString()));
        assertNotEquals("1797321600", jcp("timecfg").get("time").getAsString());
        // a zone picked from the list (the fourth, id 3)
        click(clock, R.id.view_setting_select_timezone);
        Activity zones = openStarted(clock);
        ((ListView) zones.findViewById(R.id.view_list)).performItemClick(null, 3, 3);
        idleUntil(zones::isFinishing);
        assertEquals("3", jcp("timecfg").get("timezone").getAsString());
        // the date and time set by hand: 2 January 2027, 12:30
        click(clock, R.id.view_setting_device_time);
        Activity picker = openStarted(clock);
        ((android.widget.DatePicker) picker.findViewById(R.id.view_date_picker)).updateDate(2027, 0, 2);
        ((android.widget.TimePicker) picker.findViewById(R.id.view_time_picker)).setCurrentHour(12);
        ((android.widget.TimePicker) picker.findViewById(R.id.view_time_picker)).setCurrentMinute(30);
        click(picker, R.id.view_save);
        long minute = new java.util.GregorianCalendar(2027, 0, 2, 12, 30).getTimeInMillis() / 1000;
        idleUntil(() -> jcp("timecfg").get("time").getAsLong() / 60 == minute / 60);
        assertEquals(minute / 60, jcp("timecfg").get("time").getAsLong() / 60);
        // the device password: empty, short, unlike the repeat or not letters and digits is refused
        hub.findViewById(R.id.view_setting_password).performClick();
        Activity password = openStarted(hub);
        String[][] refused = {{"", ""}, {"abc12", "abc12"}, {"abc123", "abc124"}, {"abc-123", "abc-123"}};
        for (String[] typed : refused) {
            enterPassword(password, typed[0], typed[1]);
            assertNull(jcp("userpasswd"));
        }
        enterPassword(password, "abc123", "abc123");
        idleUntil(() -> jcp("userpasswd") != null);
        assertEquals("abc123", jcp("userpasswd").get("password").getAsString());
        assertTrue(password.isFinishing());
        hub.findViewById(R.id.view_setting_network).performClick();
        assertEquals(JSettingNetworkActivity.class, openStarted(hub).getClass());
    }

    /** Without location access, the JCO camera's network screen asks for both location permissions in one request. */
    @Test
    public void jcoNetworkScreenAsksForBothLocationPermissionsAtOnce() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        hub.findViewById(R.id.view_setting_network).performClick();
        Activity network = openStarted(hub);
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION),
                java.util.Arrays.asList(shadowOf(network).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void jcoHumanAreaLineAndCarScreensReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        click(hub, R.id.view_setting_alarm_switch);
        Activity alarm = openStarted(hub);
        ViewGroup rows = alarm.findViewById(R.id.layout_content);
        // motion, human, area and line: area, sensitivity, time; car: area, type, mark, sensitivity, time; the sound
        idleUntil(() -> rows.getChildCount() == 18);
        // the human area's marking, on at the camera: turned off; the scenario: outdoors
        rows.getChildAt(3).performClick();
        Activity human = openStarted(alarm);
        com.zennetra.picamera.view.TurnOnOffSettingItemView glint = human.findViewById(R.id.view_setting_glint);
        idleUntil(glint::isChecked);
        click(human, R.id.view_setting_glint);
        assertSoon("0", () -> jcp("humandetectcfg").get("screenenable").getAsString());
        click(human, R.id.view_setting_scenario_mode);
        click(openStarted(human), R.id.view_scenario_outdoor_human);
        assertSoon("1", () -> jcp("humandetectcfg").get("outdoor").getAsString());
        // the area's blinking light: on
        rows.getChildAt(6).performClick();
        Activity rect = openStarted(alarm);
        click(rect, R.id.view_setting_blink);
        assertSoon("1", () -> jcp("vgrect").get("blink").getAsString());
        // the line's trigger: from B to A
        rows.getChildAt(9).performClick();
        Activity line = openStarted(alarm);
        click(line, R.id.view_setting_trigger_mode);
        click(openStarted(line), R.id.view_detect_direction_b2a);
        assertSoon("60", () -> jcp("vgline").get("dy0").getAsString());   // the arrow turned round
        assertEquals("40", jcp("vgline").get("dy1").getAsString());
        click(line, R.id.view_setting_blink);   // the line's own blinking light
        assertSoon("1", () -> jcp("vgline").get("blink").getAsString());
        // the car alarm: motor vehicles, marked
        rows.getChildAt(13).performClick();
        click(openStarted(alarm), R.id.view_motor);
        assertSoon("motor", () -> jcp("objectdetect").get("trigger").getAsString());
        rows.getChildAt(14).performClick();
        click(openStarted(alarm), R.id.view_enable_mark);
        assertSoon("1", () -> jcp("objectdetect").get("screenenable").getAsString());
    }

    @Test
    public void jcoCarTypeShowsTheCamerasTriggerWhenFirstOpened() throws Exception {
        jcp("objectdetect").addProperty("trigger", "non-motor");
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        click(hub, R.id.view_setting_alarm_switch);
        Activity alarm = openStarted(hub);
        ViewGroup rows = alarm.findViewById(R.id.layout_content);
        idleUntil(() -> rows.getChildCount() == 18);
        rows.getChildAt(13).performClick();   // the car type, before anything of the car alarm was read
        View nonMotor = openStarted(alarm).findViewById(R.id.view_non_motor);
        idleUntil(nonMotor::isSelected);
        assertTrue(nonMotor.isSelected());
    }

    @Test
    public void jcoPetMarkOfACameraOfItsOwnIsNotLeftLoading() throws Exception {
        Activity alarm = jcoAlarmWithPet();
        ((ViewGroup) alarm.findViewById(R.id.layout_content)).getChildAt(14).performClick();   // the pet mark
        Activity mark = openStarted(alarm);
        assertEquals(View.INVISIBLE, mark.findViewById(R.id.view_loading).getVisibility());
    }

    /** The jco camera's alarm screen, with pet detection on and its rows shown. */
    private static Activity jcoAlarmWithPet() throws Exception {
        World.get().device("iot-jco-ipc-01").abilities.put("pet_detection", "1");
        CameraSettingsActivity hub = openHub(camera("iot-jco-ipc-01"));
        click(hub, R.id.view_setting_alarm_switch);
        Activity alarm = openStarted(hub);
        ViewGroup rows = alarm.findViewById(R.id.layout_content);
        idleUntil(() -> rows.getChildCount() == 23);   // the pet's five rows after the line's
        return alarm;
    }

    @Test
    public void jcoPetSensitivityAndDaysAreWrittenToTheLineConfigTheyAreReadFrom() throws Exception {
        Activity alarm = jcoAlarmWithPet();
        ViewGroup rows = alarm.findViewById(R.id.layout_content);
        rows.getChildAt(15).performClick();   // the pet sensitivity
        Activity levels = openStarted(alarm);
        idleUntil(levels.findViewById(R.id.view_sensitivity_level_medium)::isSelected);   // vgline's thresh 50
        click(levels, R.id.view_sensitivity_level_high);
        idleUntil(levels.findViewById(R.id.view_sensitivity_level_high)::isSelected);
        assertEquals("100", jcp("vgline").get("thresh").getAsString());
        assertEquals("50", jcp("vgrect").get("thresh").getAsString());   // the area's untouched
        rows.getChildAt(16).performClick();   // the pet's days, cleared and saved
        Activity days = openStarted(alarm);
        click(days, R.id.layout_clean);
        click(days, R.id.view_save);
        idleUntil(() -> !"1111111".equals(jcp("vgline").get("timestrategy").getAsString()));
        assertNotEquals("1111111", jcp("vgline").get("timestrategy").getAsString());
        assertEquals("1111111", jcp("vgrect").get("timestrategy").getAsString());
    }

    private static JsonObject jcp(String command) {
        return World.get().device("iot-jco-ipc-01").jcp.getAsJsonObject(command);
    }

    private static void enterPassword(Activity screen, String password, String again) throws InterruptedException {
        ((EditText) ((ViewGroup) screen.findViewById(R.id.view_change_password_new)).getChildAt(0)).setText(password);
        ((EditText) ((ViewGroup) screen.findViewById(R.id.view_change_password_again)).getChildAt(0)).setText(again);
        screen.findViewById(R.id.view_confirm).performClick();
        settled(screen);
    }

    @Test
    public void coverAndFirmwareUpgradeFromTheAdvancedSettings() throws Exception {
        CloudServer.get().publishFirmware("90000", "fixes", new byte[]{1});
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        // the status light, on in the world: turned off
        click(advanced, R.id.view_status_light);
        assertSoon(0, () -> sky("StatusLightSwitch"));
        // the cover: the first bundled picture, kept in the device's row
        click(advanced, R.id.view_setting_cover_picture);
        click(openStarted(advanced), R.id.view_custom_cover);
        assertEquals("file:///android_asset/cover/home_indow_photos02.jpg",
                App.getInstance().getDaoSession().getTbDeviceDao().load("iot-sky-ipc-01").getCoverUrl());
        // the firmware: checked (the published one is offered), confirmed, followed until the camera runs it
        click(advanced, R.id.view_check_new_version);
        Activity upgrade = openStarted(advanced);
        assertEquals(SettingUpgradeNoBurnActivity.class, upgrade.getClass());
        TextView confirm = upgrade.findViewById(R.id.view_confirm);
        idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(confirm.getText().toString()));   // the upgrade waits for the confirm
        String offered = texts(upgrade.getWindow().getDecorView());   // the versions read as versions
        assertTrue(offered, offered.contains("fixes") && offered.contains("2.03.18") && offered.contains("9.00.00"));
        click(upgrade, R.id.view_confirm);
        pollUntil(() -> "90000".equals(World.get().device("iot-sky-ipc-01").firmwareVersion));
        assertSoon(1, () -> sky("OtaStatus"));
        assertEquals("90000", World.get().device("iot-sky-ipc-01").firmwareVersion);
    }

    @Test
    public void firmwareUpgradeRefusedWhileOfflineIsConfirmedOnceTheCameraIsBack() throws Exception {
        CloudServer.get().publishFirmware("90000", "fixes", new byte[]{1});
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        click(advanced, R.id.view_check_new_version);
        Activity upgrade = openStarted(advanced);
        TextView confirm = upgrade.findViewById(R.id.view_confirm);
        idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(confirm.getText().toString()));
        AliDeviceInfo status = App.getInstance().getSessionHolder().getCameraById("iot-sky-ipc-01").getDeviceInfo();
        status.setStatus(3);   // offline: the confirm is refused
        click(upgrade, R.id.view_confirm);
        status.setStatus(1);   // back online: confirmed again
        click(upgrade, R.id.view_confirm);
        pollUntil(() -> "90000".equals(World.get().device("iot-sky-ipc-01").firmwareVersion));
        assertEquals("90000", World.get().device("iot-sky-ipc-01").firmwareVersion);
    }

    /** An upgrade screen opened for a camera as its settings open it: its first check is yet to come. */
    private static Activity upgradeScreen(Class<? extends Activity> type, String iotId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("extra_iot_id", camera(iotId).getIotId())).setup().get();
    }

    @Test
    public void upgradeCheckTappedDuringTheFirstOneStillOffersTheFirmware() throws Exception {
        CloudServer.get().publishFirmware("90000", "fixes", new byte[]{1});
        for (Class<? extends Activity> type : java.util.Arrays.asList(SettingUpgradeActivity.class, SettingUpgradeNoBurnActivity.class)) {
            Activity upgrade = upgradeScreen(type, "iot-sky-ipc-01");
            TextView check = upgrade.findViewById(R.id.view_confirm);
            idleUntil(check::isEnabled);   // the first check is under way
            check.performClick();
            idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(check.getText().toString()));
            settled(upgrade);   // both checks answered
            assertEquals(type.getSimpleName(), View.VISIBLE, upgrade.findViewById(R.id.view_new_version).getVisibility());
            assertEquals(upgrade.getString(R.string.confirm_upgrade), check.getText().toString());
        }
    }

    @Test
    public void upgradeIsFollowedPastAStatusPollThatFails() throws Exception {
        CloudServer.get().publishFirmware("90000", "fixes", new byte[]{1});
        for (Class<? extends Activity> type : java.util.Arrays.asList(SettingUpgradeActivity.class, SettingUpgradeNoBurnActivity.class)) {
            String iotId = type == SettingUpgradeActivity.class ? "iot-sky-ipc-01" : BASIC;
            Activity upgrade = upgradeScreen(type, iotId);
            TextView confirm = upgrade.findViewById(R.id.view_confirm);
            idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(confirm.getText().toString()));
            click(upgrade, R.id.view_confirm);
            idleUntil(() -> upgrade.findViewById(R.id.view_upgrade_state_hint).getVisibility() == View.VISIBLE);   // confirmed: the first poll is due
            String cloud = System.getProperty("picamera.cloud.url");
            System.setProperty("picamera.cloud.url", "http://127.0.0.1:1/");   // nothing listens there: the poll fails
            try {
                ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
                settled(upgrade);
            } finally {
                System.setProperty("picamera.cloud.url", cloud);
            }
            pollUntil(() -> "90000".equals(World.get().device(iotId).firmwareVersion));
            assertEquals(type.getSimpleName(), "90000", World.get().device(iotId).firmwareVersion);
        }
    }

    @Test
    public void upgradeConfirmThatFailsCanBeSentAgain() throws Exception {
        CloudServer.get().publishFirmware("90000", "fixes", new byte[]{1});
        Activity upgrade = upgradeScreen(SettingUpgradeActivity.class, "iot-sky-ipc-01");
        TextView confirm = upgrade.findViewById(R.id.view_confirm);
        idleUntil(() -> upgrade.getString(R.string.confirm_upgrade).equals(confirm.getText().toString()));
        String cloud = System.getProperty("picamera.cloud.url");
        System.setProperty("picamera.cloud.url", "http://127.0.0.1:1/");   // nothing listens there: the confirm fails
        try {
            click(upgrade, R.id.view_confirm);
            idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("picamera.cloud.url", cloud);
        }
        click(upgrade, R.id.view_confirm);
        pollUntil(() -> "90000".equals(World.get().device("iot-sky-ipc-01").firmwareVersion));
        assertEquals("90000", World.get().device("iot-sky-ipc-01").firmwareVersion);
    }

    @Test
    public void upgradeCheckThatTimesOutCanBeRepeated() throws Exception {
        CloudServer.get().publishFirmware("20318", "", new byte[]{1});   // the camera runs the newest
        for (Class<? extends Activity> type : java.util.Arrays.asList(SettingUpgradeActivity.class, SettingUpgradeNoBurnActivity.class)) {
            Activity upgrade = upgradeScreen(type, "iot-sky-ipc-01");
            TextView check = upgrade.findViewById(R.id.view_confirm);
            String recheck = upgrade.getString(R.string.recheck_upgrade);
            idleUntil(() -> recheck.equals(check.getText().toString()));
            String cloud = System.getProperty("picamera.cloud.url");
            try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {   // takes the request, never answers
                System.setProperty("picamera.cloud.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
                click(upgrade, R.id.view_confirm);
                idleUntil(() -> false);   // the check times out after 10 s
                idleUntil(() -> recheck.equals(check.getText().toString()));
            } finally {
                System.setProperty("picamera.cloud.url", cloud);
            }
            assertTrue(type.getSimpleName(), check.isEnabled() && recheck.equals(check.getText().toString()));
        }
    }

    @Test
    public void lanAccessAndLocalPasswordReachTheCamera() throws Exception {
        com.zennetra.picamera.login.SignedIn.session();   // the security dialog sends its code to the user's phone
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.view_lan_setting).getVisibility());
        click(advanced, R.id.view_lan_setting);
        Activity lan = openStarted(advanced);
        click(lan, R.id.view_lan_switcher);
        verifyBySms(lan);
        idleUntil(() -> World.get().device("iot-sky-ipc-01").settings.has("SK_SETTING_LOCALACCESS"));
        assertEquals("1", World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_LOCALACCESS").get("localaccess").getAsString());
        // the screen opened again reads the switch on, with the password rows shown
        click(advanced, R.id.view_lan_setting);
        lan = openStarted(advanced);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) lan.findViewById(R.id.view_lan_switcher)).isChecked());
        click(lan, R.id.view_set_new_password);
        Activity password = openStarted(lan);
        EditText input = (EditText) ((ViewGroup) password.findViewById(R.id.view_password_1)).getChildAt(0);
        for (String refused : new String[]{"ab1", "ab 123"}) {   // too short; a space
            input.setText(refused);
            click(password, R.id.view_confirm_button);
            assertNull(((androidx.fragment.app.FragmentActivity) password).getSupportFragmentManager().findFragmentByTag("SecurityDialog"));
        }
        input.setText("Lan12345");
        click(password, R.id.view_confirm_button);
        verifyBySms(password);
        idleUntil(password::isFinishing);
        assertEquals("Lan12345", World.get().device("iot-sky-ipc-01").settings.getAsJsonObject("SK_SETTING_PASSWORD").get("newpassword").getAsString());
        assertTrue(password.isFinishing());
    }

    /** The advanced settings of a camera, opened from its settings hub. */
    private static Activity advancedSettings(String deviceName) throws Exception {
        CameraSettingsActivity hub = openHub(camera(deviceName));
        click(hub, R.id.view_setting_advance);
        return openStarted(hub);
    }

    @Test
    public void deviceTransferMovesTheCameraAndIsLogged() throws Exception {
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        click(advanced, R.id.view_device_transfer_setting);
        Activity transfer = openStarted(advanced);
        click(transfer, R.id.view_transfer_description_confirm);
        click(transfer, R.id.view_transfer_format_save);   // the card has records: kept
        click(transfer, R.id.view_transfer_format_next);
        // the owner confirms with the SMS code sent to the account's phone
        String phone = World.get().getAccount().phone;
        com.zennetra.picamera.login.view.LoginMessageCodeInputView code = transfer.findViewById(R.id.view_message_code_input);
        ((ViewGroup) code).getChildAt(1).performClick();
        // sent (verifying allowed), or asked again within the minute: the last code still stands
        View verify = transfer.findViewById(R.id.view_transfer_user_verify_next);
        View limit = transfer.findViewById(R.id.view_login_limit);
        idleUntil(() -> verify.isEnabled() || limit.getVisibility() == View.VISIBLE);
        code.setMessageCode(CloudServer.get().lastCaptcha(phone));
        click(transfer, R.id.view_transfer_user_verify_next);
        android.widget.ViewFlipper pages = transfer.findViewById(R.id.view_transfer_flipper);
        idleUntil(() -> pages.getDisplayedChild() == 4);   // the target's page
        // the target: the account's own phone and an unknown one are refused, another user's taken
        EditText target = transfer.findViewById(R.id.view_target_account);
        TextView tip = transfer.findViewById(R.id.view_transfer_target_tip);
        String[][] refused = {{phone, transfer.getString(R.string.transfer_error_tip_same_id)},
                {"13700000000", transfer.getString(R.string.transfer_error_tip_unregister)}};
        for (String[] typed : refused) {
            target.setText(typed[0]);
            click(transfer, R.id.view_transfer_start);
            idleUntil(() -> typed[1].equals(tip.getText().toString()));
            assertEquals(typed[1], tip.getText().toString());
        }
        target.setText("13912345678");
        click(transfer, R.id.view_transfer_start);
        idleUntil(() -> "u2002".equals(World.get().device("iot-sky-ipc-01").owner));
        assertEquals("u2002", World.get().device("iot-sky-ipc-01").owner);
        idleUntil(() -> pages.getDisplayedChild() == 7);   // done
        click(transfer, R.id.view_transfer_success_check);
        Activity log = openStarted(transfer);
        androidx.recyclerview.widget.RecyclerView list = log.findViewById(R.id.view_log_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = texts(list);
        assertTrue(shown, shown.contains("SKYIPC0001") && shown.contains("13912345678"));
    }

    /** The security dialog on screen: its SMS code sent, typed in and checked. */
    private static void verifyBySms(Activity screen) throws Exception {
        com.zennetra.picamera.login.view.LoginMessageCodeInputView code = screen.findViewById(R.id.verify_code_input);
        String phone = World.get().getAccount().phone;
        String before = CloudServer.get().lastCaptcha(phone);
        org.robolectric.shadows.ShadowToast.reset();
        ((ViewGroup) code).getChildAt(1).performClick();
        // a new code, or (asked again within the minute) the wait toast: the last code still stands
        idleUntil(() -> !java.util.Objects.equals(before, CloudServer.get().lastCaptcha(phone))
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        code.setMessageCode(CloudServer.get().lastCaptcha(phone));
        click(screen, R.id.view_right);
    }

    @Test
    public void basicAlarmSwitchesSensitivitySoundAndPeriodReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_alarm_switch);
        Activity alarm = openStarted(hub);
        assertEquals(SettingAlarmActivity.class, alarm.getClass());
        click(alarm, R.id.view_child_cry_detect);
        assertSoon(3, () -> basic("InfantCryDetectSensitivity"));
        click(alarm, R.id.view_high);   // both detections on: both take the level
        assertSoon(4, () -> basic("InfantCryDetectSensitivity"));
        assertSoon(4, () -> basic("FaceDetectSensitivity"));
        click(alarm, R.id.view_face_recognition);
        assertSoon(0, () -> basic("FaceDetectSensitivity"));
        // the alarm sound: a warning
        click(alarm, R.id.view_alarm_sound);
        click(openStarted(alarm), R.id.view_warning);
        assertSoon(2, () -> basic("AlarmSoundLevel"));
        // read back from the camera: a fresh session opens the screen again
        App.getInstance().getSessionHolder().clearCameras();
        hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_alarm_switch);
        alarm = openStarted(hub);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) alarm.findViewById(R.id.view_child_cry_detect)).isChecked());
        assertTrue(!((com.zennetra.picamera.view.TurnOnOffSettingItemView) alarm.findViewById(R.id.view_face_recognition)).isChecked());
        assertTrue(alarm.findViewById(R.id.view_high).isSelected());
        assertEquals(alarm.getString(R.string.alert_item), ((com.zennetra.picamera.view.CommonSettingItemView2) alarm.findViewById(R.id.view_alarm_sound)).getOptionText());
        // the notify period: Mondays (the picker's first choice) and Wednesdays
        click(alarm, R.id.view_time_periods);
        Activity remind = openStarted(alarm);
        click(remind, R.id.view_specific_time_period);
        Intent pick = shadowOf(remind).getNextStartedActivityForResult().intent;
        Activity select = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).setup().get();
        ((ViewGroup) select.findViewById(R.id.view_week)).getChildAt(2).performClick();
        click(select, R.id.view_save);
        shadowOf(remind).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idleUntil(() -> World.get().getProperty(BASIC, "AlarmNotifyPlan").toString().contains("[1,3]"));
        com.google.gson.JsonArray plan = World.get().getProperty(BASIC, "AlarmNotifyPlan").getAsJsonArray();
        assertEquals(1, plan.size());
        assertEquals("[1,3]", plan.get(0).getAsJsonObject().get("DaysOfWeek").toString());
    }

    @Test
    public void childCryDetectionSwitchedOffStaysOffWhenTheLevelChanges() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_alarm_switch);
        Activity alarm = openStarted(hub);
        click(alarm, R.id.view_child_cry_detect);
        assertSoon(3, () -> basic("InfantCryDetectSensitivity"));
        click(alarm, R.id.view_child_cry_detect);
        assertSoon(0, () -> basic("InfantCryDetectSensitivity"));
        click(alarm, R.id.view_high);   // only face recognition is on now: only it takes the level
        assertSoon(4, () -> basic("FaceDetectSensitivity"));
        assertEquals(0, basic("InfantCryDetectSensitivity"));
    }

    @Test
    public void hubWhosePropertiesFailedComesBackFromARow() throws Exception {
        CameraInfo camera = camera("iot-sky-ipc-01");
        World.get().devices.remove(World.get().device("iot-sky-ipc-01"));   // gone from the cloud: its properties can't be read
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSettingsActivity.start(list, camera);
        org.robolectric.android.controller.ActivityController<CameraSettingsActivity> screen =
                Robolectric.buildActivity(CameraSettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        CameraSettingsActivity hub = screen.get();
        idleUntil(() -> hub.getString(R.string.error_request_device_info).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        click(hub, R.id.view_setting_name);
        assertEquals(SettingDeviceInfoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().restart().start().resume();   // back from the device info
        assertEquals(hub.getString(R.string.offline), ((com.zennetra.picamera.view.CommonSettingItemView) hub.findViewById(R.id.view_setting_network)).getRightTitle());
    }

    @Test
    public void hubStoppedBeforeItsCapacityArrivesWorksWhenBack() throws Exception {
        CameraInfo camera = camera("iot-sky-ipc-01");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSettingsActivity.start(list, camera);
        CameraSettingsActivity hub = startedLate(CameraSettingsActivity.class, shadowOf(list).getNextStartedActivity());
        settled(hub);
        assertNotEquals(View.VISIBLE, hub.findViewById(R.id.view_loading).getVisibility());
        click(hub, R.id.view_setting_storage);
        assertEquals(SettingStorageActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmScreenStoppedBeforeItsCapacityArrivesWorksWhenBack() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_alarm_switch);
        Intent next = shadowOf(hub).getNextStartedActivity();
        SettingAlarmActivity alarm = startedLate(SettingAlarmActivity.class, next);
        settled(alarm);
        assertEquals(View.INVISIBLE, alarm.findViewById(R.id.view_loading).getVisibility());
        click(alarm, R.id.view_child_cry_detect);
        assertSoon(3, () -> basic("InfantCryDetectSensitivity"));
    }

    @Test
    public void timingScreenStoppedBeforeItsCapacityArrivesLoadsWhenBack() throws Exception {
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        click(advanced, R.id.view_timing_setting);
        Intent next = shadowOf(advanced).getNextStartedActivity();
        SettingTimingActivity timing = startedLate(SettingTimingActivity.class, next);
        idleUntil(() -> timing.findViewById(R.id.view_loading).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, timing.findViewById(R.id.view_loading).getVisibility());
    }

    @Test
    public void nightVisionFillLightAndLightDelayReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_image);
        Activity image = openStarted(hub);
        click(image, R.id.view_setting_infrared);
        Activity infrared = openStarted(image);
        assertEquals(SettingInfraredActivity.class, infrared.getClass());
        click(infrared, R.id.view_light_auto);   // automatic brightness off: the slider instead
        assertSoon(1, () -> World.get().getProperty(BASIC, "Light").getAsJsonObject().get("brightnessmode").getAsInt());
        click(infrared, R.id.view_infrared_mode);
        Activity mode = openStarted(infrared);
        click(mode, R.id.view_smart_full_color);   // offered in the automatic mode: smart full colour on
        assertSoon(1, () -> World.get().getProperty(BASIC, "SmartWhiteLight").getAsJsonObject().get("enable").getAsInt());
        click(mode, R.id.view_infrared_on_switch);
        assertSoon(1, () -> basic("DayNightMode"));
        click(infrared, R.id.view_infrared_fill_light_mode);
        Activity fill = openStarted(infrared);
        click(fill, R.id.view_fill_light_infrared);
        assertSoon(1, () -> World.get().getProperty(BASIC, "FillLight").getAsJsonObject().get("mode").getAsInt());
        click(fill, R.id.view_fill_light_delay);
        Activity delay = openStarted(fill);
        ((ListView) delay.findViewById(R.id.view_light_delay_time_list)).performItemClick(null, 2, 2);
        idleUntil(() -> World.get().getProperty(BASIC, "FillLight").getAsJsonObject().get("duration").getAsInt() == 20);
        assertEquals(20, World.get().getProperty(BASIC, "FillLight").getAsJsonObject().get("duration").getAsInt());
    }

    @Test
    public void jcoFillLightAndAudioModeReachTheNvrsChannel() throws Exception {
        com.zennetra.picamera.nvr.NvrLiveViewTest.freshWorld();
        Activity live = com.zennetra.picamera.nvr.NvrLiveViewTest.openFromHome();
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        Activity hub = openStarted(live);
        click(hub, R.id.view_setting_infrared);
        Activity infrared = openStarted(hub);
        View modeRow = infrared.findViewById(R.id.view_fill_light_mode);
        idleUntil(modeRow::isEnabled);
        click(infrared, R.id.view_fill_light_mode);
        Activity mode = openStarted(infrared);
        JsonObject light = World.get().device("iot-nvr-01-ch1").settings.getAsJsonObject("SK_SETTING_FILLLIGHT");
        click(mode, R.id.view_fill_light_infrared);
        assertSoon(1, () -> light.get("filllightmode").getAsInt());
        click(mode, R.id.view_fill_light_delay);
        Activity delay = openStarted(mode);
        ((ListView) delay.findViewById(R.id.view_light_delay_time_list)).performItemClick(null, 2, 2);   // 20 s
        assertSoon(20, () -> light.get("duration").getAsInt());
        // the audio output: the outside speaker
        JsonObject volume = com.google.gson.JsonParser.parseString("{\"micvolume\": 50, \"speakervolume\": 60, \"audioout\": \"0\", \"audiooutflag\": \"1\"}").getAsJsonObject();
        World.get().device("iot-nvr-01-ch1").settings.add("SK_SETTING_VOLUME", volume);
        click(hub, R.id.view_setting_sound);
        Activity sound = openStarted(hub);
        View out = sound.findViewById(R.id.view_audio_out);
        idleUntil(() -> out.getVisibility() == View.VISIBLE);
        click(sound, R.id.view_audio_out);
        click(openStarted(sound), R.id.view_output_outside);
        assertSoon("1", () -> volume.get("audioout").getAsString());
    }

    @Test
    public void volumesAndAudioModeReachTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_advance);
        Activity advanced = openStarted(hub);
        click(advanced, R.id.view_sound_volume);
        Activity sound = openStarted(advanced);
        for (int[] volume : new int[][]{{R.id.view_mic_volume, 8}, {R.id.view_speaker_volume, 3}}) {
            com.zennetra.picamera.view.SoundSettingItemView row = sound.findViewById(volume[0]);
            android.widget.SeekBar bar = row.findViewById(R.id.view_volume_seekbar);
            bar.setProgress(volume[1]);
            row.onStopTrackingTouch(bar);   // the drag ends
            settled(sound);
        }
        idleUntil(() -> basic("MicVolume") == 8 && basic("SpeakerVolume") == 3);
        assertEquals(8, basic("MicVolume"));
        assertSoon(3, () -> basic("SpeakerVolume"));
        click(sound, R.id.view_audio_out);
        click(openStarted(sound), R.id.view_output_outside);
        assertSoon(1, () -> basic("AudioOut"));
        click(sound, R.id.view_phonecall_prompt_tone);   // the call's prompt tone: on
        assertSoon(1, () -> basic("VoiceCallRingtone"));
        // read back: the sound screen opened again
        App.getInstance().getSessionHolder().clearCameras();
        hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_advance);
        advanced = openStarted(hub);
        click(advanced, R.id.view_sound_volume);
        sound = openStarted(advanced);
        assertEquals(8, ((android.widget.SeekBar) sound.findViewById(R.id.view_mic_volume).findViewById(R.id.view_volume_seekbar)).getProgress());
        assertEquals(sound.getString(R.string.audio_output_speaker_outside),
                ((com.zennetra.picamera.view.CommonSettingItemView2) sound.findViewById(R.id.view_audio_out)).getOptionText());
    }

    @Test
    public void intelligentTrackingReachesTheCamera() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_intelligent_track);
        Activity track = openStarted(hub);
        click(track, R.id.view_moving_track);
        assertSoon(1, () -> basic("MovingObjectTracking"));
        click(track, R.id.view_vehicle_track);
        assertSoon(1, () -> basic("VehicleTrackingSwitch"));
        App.getInstance().getSessionHolder().clearCameras();
        hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_intelligent_track);
        track = openStarted(hub);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) track.findViewById(R.id.view_moving_track)).isChecked());
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) track.findViewById(R.id.view_vehicle_track)).isChecked());
    }

    @Test
    public void linkageAlarmRefusedByTheCameraTurnsTheAlarmSwitchBack() throws Exception {
        World.get().device("iot-two-lens-01").protocol = "SKYWORTH2.0";   // the linkage goes as one JSON setting
        CameraSettingsActivity hub = openHub(camera("iot-two-lens-01"));
        click(hub, R.id.view_setting_linkage_switch);
        Activity linkage = openStarted(hub);
        com.zennetra.picamera.view.TurnOnOffSettingItemView alarm = linkage.findViewById(R.id.view_linkage_alarm);
        com.zennetra.picamera.view.TurnOnOffSettingItemView tracking = linkage.findViewById(R.id.view_linkage_tracking);
        World.get().device("iot-two-lens-01").status = 3;   // gone offline: the switch is refused
        click(linkage, R.id.view_linkage_alarm);
        idleUntil(() -> linkage.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertEquals(false, alarm.isChecked());
        assertEquals(false, tracking.isChecked());
    }

    @Test
    public void videoEncoderIsChosenFromTheListAndSaved() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        // the gates: encoder settings, two SIMs, no PTZ
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_video).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_sim_manage).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.view_setting_cruise).getVisibility());
        click(hub, R.id.view_setting_video);
        SettingVideoEncoderActivity encoder = openStarted(hub);
        click(encoder, R.id.view_video_encode);   // the main stream's tab
        Intent list = shadowOf(encoder).getNextStartedActivityForResult().intent;
        Activity choices = Robolectric.buildActivity(com.zennetra.picamera.nvrsetting.sky.CommonListActivity.class, list).setup().get();
        ((ListView) choices.findViewById(R.id.view_list)).performItemClick(null, 1, 1);   // H265
        shadowOf(encoder).receiveResult(list, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
        settled(encoder);
        encoder.findViewById(R.id.view_save).performClick();   // saved, then read again after 1.5 s
        idleUntil(() -> World.get().getProperty(BASIC, "Video").toString().contains("H265"));
        com.google.gson.JsonArray video = World.get().getProperty(BASIC, "Video").getAsJsonArray();
        assertEquals("H265", video.get(0).getAsJsonObject().get("Encode").getAsString());
        assertEquals("H265", video.get(1).getAsJsonObject().get("Encode").getAsString());   // one encoding for both streams
        assertEquals(512, video.get(1).getAsJsonObject().get("Bitrate").getAsInt());
    }

    @Test
    public void simCardsAreListedAndOneIsSwitchedTo() throws Exception {
        CameraSettingsActivity hub = openHub(camera(BASIC));
        click(hub, R.id.view_setting_sim_manage);
        androidx.fragment.app.FragmentActivity sim = openStarted(hub);
        ViewGroup cards = sim.findViewById(R.id.layout_content);
        idleUntil(() -> cards.getChildCount() == 2);
        assertTrue(texts(cards), texts(cards).contains("89860000000000000002 Normal"));
        assertEquals(View.GONE, ((ViewGroup) cards.getChildAt(0)).getChildAt(1).getVisibility());   // the card in use
        click(sim, R.id.view_intelligent_switch);
        assertSoon(1, () -> basic("SimCardSmartSwitch"));
        // the second card: "use this card", confirmed; the camera switches, then the cloud is told
        ((ViewGroup) cards.getChildAt(1)).getChildAt(1).performClick();
        idleUntil(() -> sim.getSupportFragmentManager().findFragmentByTag("rebootDialog") != null);
        sim.getSupportFragmentManager().findFragmentByTag("rebootDialog").getView().findViewById(R.id.view_confirm).performClick();
        idleUntil(() -> World.get().device(BASIC).simCards.get(1).getAsJsonObject().get("selected").getAsInt() == 1);
        assertEquals(1, basic("SimCardSelected"));
        assertEquals(0, World.get().device(BASIC).simCards.get(0).getAsJsonObject().get("selected").getAsInt());
        // opened again: the smart switch on, the second card the one in use (no switch button), the first can be switched to
        click(hub, R.id.view_setting_sim_manage);
        Activity reopened = openStarted(hub);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) reopened.findViewById(R.id.view_intelligent_switch)).isChecked());
        ViewGroup again = reopened.findViewById(R.id.layout_content);
        idleUntil(() -> again.getChildCount() == 2);
        assertEquals(View.VISIBLE, ((ViewGroup) again.getChildAt(0)).getChildAt(1).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) again.getChildAt(1)).getChildAt(1).getVisibility());
    }

    @Test
    public void timedShutdownIsSwitchedOnAndPlanned() throws Exception {
        Activity advanced = advancedSettings("iot-sky-ipc-01");
        click(advanced, R.id.view_timing_setting);
        Activity timing = openStarted(advanced);
        click(timing, R.id.view_reboot);
        Activity shutdown = openStarted(timing);
        assertEquals(SettingShutdownActivity.class, shutdown.getClass());
        click(shutdown, R.id.view_timing_shutdown);
        assertSoon(1, () -> sky("ShutdownSwitch"));
        // a period added with the picker: the whole plan is sent
        click(shutdown, R.id.add_time_period_button);
        Intent pick = shadowOf(shutdown).getNextStartedActivityForResult().intent;
        Activity select = Robolectric.buildActivity(SelectTimePeriodActivity.class, pick).setup().get();
        click(select, R.id.view_save);
        shadowOf(shutdown).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idleUntil(() -> World.get().getProperty("iot-sky-ipc-01", "ShutdownPlan") != null);
        assertEquals(1, World.get().getProperty("iot-sky-ipc-01", "ShutdownPlan").getAsJsonArray().size());
        // the same hours on Tuesday instead of Monday: no conflict, both periods sent
        click(shutdown, R.id.add_time_period_button);
        Intent again = shadowOf(shutdown).getNextStartedActivityForResult().intent;
        Activity tuesday = Robolectric.buildActivity(SelectTimePeriodActivity.class, again).setup().get();
        ((ViewGroup) tuesday.findViewById(R.id.view_week)).getChildAt(1).performClick();
        ((ViewGroup) tuesday.findViewById(R.id.view_week)).getChildAt(0).performClick();
        click(tuesday, R.id.view_save);
        shadowOf(shutdown).receiveResult(again, shadowOf(tuesday).getResultCode(), shadowOf(tuesday).getResultIntent());
        assertSoon(2, () -> World.get().getProperty("iot-sky-ipc-01", "ShutdownPlan").getAsJsonArray().size());
    }

    @Test
    public void deletingTheCameraUnbindsItAndGoesHome() throws Exception {
        CameraSettingsActivity hub = openHub(camera("iot-sky-ipc-01"));
        click(hub, R.id.view_setting_advance);
        androidx.fragment.app.FragmentActivity advanced = openStarted(hub);
        click(advanced, R.id.view_delete_device);
        advanced.getSupportFragmentManager().findFragmentByTag("deleteDialog").getView().findViewById(R.id.view_delete_confirm).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(advanced).getNextStartedActivity()) != null);
        assertEquals(com.zennetra.picamera.home.HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(!World.get().boundTo(World.get().getAccount().userId).contains(World.get().device("iot-sky-ipc-01")));
    }

    static final String BASIC = "iot-sky-basic-01";

    static int basic(String property) {
        return World.get().getProperty(BASIC, property).getAsInt();
    }

    static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settled(screen);
    }

    /** Lets a screen's polls, due every 1.5 s of the main looper's clock, run until done. */
    static void pollUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** Asserts what actual gives once it has come to expected (or the wait is over). */
    static void assertSoon(Object expected, java.util.function.Supplier<Object> actual) throws InterruptedException {
        idleUntil(() -> {
            try {
                return expected.equals(actual.get());
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        assertEquals(expected, actual.get());
    }

    static int sky(String property) {
        return World.get().getProperty("iot-sky-ipc-01", property).getAsInt();
    }

    /** The texts under view, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
