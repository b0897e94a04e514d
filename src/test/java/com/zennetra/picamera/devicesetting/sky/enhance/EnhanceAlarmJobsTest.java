package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.nvr.model.DeviceProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.World;

/**
 * The enhanced alarm jobs, each reached through the camera settings hub's alarm row, acted on,
 * and read back from the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceAlarmJobsTest {
    static {
        System.setProperty("picamera.cloud.url", standin.CloudServer.start());
    }

    static final String CAMERA = "iot-sky-ipc-01";

    @Before
    public void freshWorld() throws Exception {
        World.reset();
        App.getInstance().getSessionHolder().clearCameras();
        signIn();
    }

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();
    }

    /** The session the app keeps after signing in to the stand-in's account. */
    static void signIn() throws Exception {
        com.zennetra.picamera.Start.storeSession();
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
        info.setChannelCount(1);
        CameraInfo camera = new CameraInfo(info);
        DeviceProductInfo product = new DeviceProductInfo();
        product.setProductKey(d.productKey);
        product.setDeviceType(d.deviceType);
        product.setManufacturerCode(d.manufacturerCode);
        product.setProductType(d.productType);
        product.setInsideModel(d.productKey);
        camera.setProductInfo(product);
        DeviceProtocol protocol = DeviceProtocol.createDefault();
        protocol.setProtocol(d.protocol);
        camera.setNvrSettings(protocol);
        App.getInstance().getSessionHolder().getCameras().add(camera);
        return camera;
    }

    /** Lets a screen's work run: see SignedIn.settled. */
    static void settle(Activity screen) throws InterruptedException {
        SignedIn.settled(screen);
    }

    static <T extends Activity> T openStarted(Activity from) throws Exception {
        return SignedIn.openStarted(from);
    }

    /** Lets background work and the main looper run until done (at most 5 s). */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        SignedIn.idleUntil(done);
    }

    /** The hub for the sky camera, then its alarm row. */
    static EnhanceSettingAlarmActivity openAlarm() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSettingsActivity.start(host, camera(CAMERA));
        CameraSettingsActivity hub = openStarted(host);
        hub.findViewById(R.id.view_setting_alarm_switch).performClick();
        EnhanceSettingAlarmActivity alarm = openStarted(hub);
        until(() -> alarm.findViewById(R.id.view_motion_detect).hasOnClickListeners());   // the camera's capacity read
        return alarm;
    }

    static com.google.gson.JsonObject property(String name) {
        return World.get().getProperty(CAMERA, name).getAsJsonObject();
    }

    /** A number of a camera property's object, -1 while it has none. */
    static int value(String name, String key) {
        com.google.gson.JsonElement v = property(name).get(key);
        return v == null || v.isJsonNull() ? -1 : v.getAsInt();
    }

    /** Whether a view shows the text. */
    static boolean shows(View view, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void motionDetectionSwitchReachesTheCameraAndReadsBack() throws Exception {
        EnhanceSettingAlarmActivity alarm = openAlarm();
        View motion = alarm.findViewById(R.id.view_motion_detect);
        assertEquals(View.VISIBLE, motion.getVisibility());
        motion.performClick();
        until(() -> value("MotionDetect", "enable") == 1);
        assertEquals(1, property("MotionDetect").get("enable").getAsInt());
        // The screen opened again shows the camera's value.
        App.getInstance().getSessionHolder().clearCameras();
        assertTrue(openAlarm().findViewById(R.id.view_motion_detect).isSelected());
    }

    /** Turns a detection on in the stand-in camera, as if set earlier. */
    static void enable(String name) {
        property(name).addProperty("enable", 1);
    }

    /** Taps a row of the alarm screen and returns the screen it opens. */
    static <T extends Activity> T tap(Activity screen, int row) throws Exception {
        View view = screen.findViewById(row);
        until(() -> view.getVisibility() == View.VISIBLE && view.hasOnClickListeners());   // shown and handled
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return openStarted(screen);
    }

    @Test
    public void sensitivityIsWrittenAndShownAgain() throws Exception {
        enable("MotionDetect");
        Activity sensitivity = tap(openAlarm(), R.id.view_motion_detect_sensitivity);
        sensitivity.findViewById(R.id.view_sensitivity_level_high).performClick();
        until(() -> value("MotionDetect", "sensitivityLevel") == 3);
        settle(sensitivity);
        assertEquals(3, property("MotionDetect").get("sensitivityLevel").getAsInt());
        assertTrue(sensitivity.findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void alarmSoundScreenStoppedBeforeItsPropertiesArriveLoadsWhenBack() throws Exception {
        enable("MotionDetect");
        EnhanceSettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.view_motion_detect_sound).performClick();
        EnhanceSettingAlarmSoundActivity sounds = SignedIn.startedLate(EnhanceSettingAlarmSoundActivity.class, shadowOf(alarm).getNextStartedActivity());
        until(() -> sounds.findViewById(R.id.view_loading).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, sounds.findViewById(R.id.view_loading).getVisibility());
    }

    @Test
    public void alarmLightSwitchAndDelayReachTheCamera() throws Exception {
        enable("MotionDetect");
        Activity light = tap(openAlarm(), R.id.view_motion_detect_flash);
        light.findViewById(R.id.view_flash_switch).performClick();
        until(() -> value("MotionDetect", "switchValue") == 1);
        settle(light);
        // The tap turns the light on: stored as 1, and the delay row shows.
        assertEquals(1, property("MotionDetect").get("switchValue").getAsInt());
        light.findViewById(R.id.view_flash_time).performClick();
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.findViewById(R.id.view_setting_alarm_light_time_list);
        int last = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        int chosen = (Integer) list.getAdapter().getItem(last);
        until(() -> value("MotionDetect", "duration") == chosen);
        assertEquals(((Integer) list.getAdapter().getItem(last)).intValue(), property("MotionDetect").get("duration").getAsInt());
    }

    @Test
    public void alarmLightAndSoundRowsReadBackWhatTheirScreensWrote() throws Exception {
        enable("HumanDetect");
        enable("VGRectDetect");
        enable("VGLineDetect");
        property("VGRectDetect").addProperty("leaveEnable", 1);   // as the sound screens store them
        property("VGLineDetect").addProperty("enterSwitch", 1);
        Activity light = tap(openAlarm(), R.id.view_face_recognition_flash);
        light.findViewById(R.id.view_flash_switch).performClick();
        until(() -> value("HumanDetect", "switchValue") == 1);
        App.getInstance().getSessionHolder().clearCameras();
        EnhanceSettingAlarmActivity again = openAlarm();
        String on = again.getString(R.string.switch_on);
        until(() -> shows(again.findViewById(R.id.view_face_recognition_flash), on));
        assertTrue(shows(again.findViewById(R.id.view_face_recognition_flash), on));
        assertTrue(shows(again.findViewById(R.id.view_face_recognition_sound), on));
        assertTrue(shows(again.findViewById(R.id.view_area_detect_sound_leave), on));
        assertTrue(shows(again.findViewById(R.id.view_cross_border_detect_sound_enter), on));
        assertTrue(shows(again.findViewById(R.id.view_area_detect_sound_enter), again.getString(R.string.switch_off)));
    }

    @Test
    public void petAndCarTypesAndMarksReachTheCamera() throws Exception {
        enable("PetDetect");
        enable("VehicleDetect");
        EnhanceSettingAlarmActivity alarm = openAlarm();
        tap(alarm, R.id.view_pet_detect_type).findViewById(R.id.view_dog).performClick();
        tap(alarm, R.id.view_car_detect_type).findViewById(R.id.view_non_motor).performClick();
        tap(alarm, R.id.view_pet_detect_mark).findViewById(R.id.view_enable_mark).performClick();
        tap(alarm, R.id.view_car_detect_mark).findViewById(R.id.view_enable_mark).performClick();
        until(() -> value("PetDetect", "detectType") == 2 && value("PetDetect", "detectMark") == 1
                && value("VehicleDetect", "detectType") == 2 && value("VehicleDetect", "detectMark") == 1);
        assertEquals(2, property("PetDetect").get("detectType").getAsInt());
        assertEquals(1, property("PetDetect").get("detectMark").getAsInt());
        assertEquals(2, property("VehicleDetect").get("detectType").getAsInt());
        assertEquals(1, property("VehicleDetect").get("detectMark").getAsInt());
        // The alarm screen opened again shows the chosen types and marks.
        App.getInstance().getSessionHolder().clearCameras();
        EnhanceSettingAlarmActivity again = openAlarm();
        until(() -> shows(again.findViewById(R.id.view_pet_detect_type), again.getString(R.string.detect_type_dog)));
        assertTrue(shows(again.findViewById(R.id.view_car_detect_type), again.getString(R.string.detect_type_non_motor)));
        assertTrue(shows(again.findViewById(R.id.view_pet_detect_mark), again.getString(R.string.switch_on)));
        assertTrue(shows(again.findViewById(R.id.view_car_detect_mark), again.getString(R.string.switch_on)));
    }

    @Test
    public void peopleMarkReachesTheCamera() throws Exception {
        enable("HumanDetect");
        tap(openAlarm(), R.id.view_face_detect_mark).findViewById(R.id.view_enable_mark).performClick();
        until(() -> World.get().getProperty(CAMERA, "FaceFrameSwitch") != null && World.get().getProperty(CAMERA, "FaceFrameSwitch").getAsInt() == 1);
        assertEquals(1, World.get().getProperty(CAMERA, "FaceFrameSwitch").getAsInt());
    }

    @Test
    public void unattendedOfflineAlarmIsSavedInTheCloudAndShownAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        assertEquals(View.GONE, settings.findViewById(R.id.view_setting_device_alarm_time).getVisibility());
        settings.findViewById(R.id.view_setting_device_offline_alarm).performClick();
        until(() -> settings.findViewById(R.id.view_setting_device_alarm_time).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_setting_device_alarm_time).getVisibility());
        // Opened again, the screen shows what the cloud kept.
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity again = openStarted(host);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) again.findViewById(R.id.view_setting_device_offline_alarm)).isChecked());
    }

    @Test
    public void unattendedSettingsOpenFromThePushMessageAndKeepTheSwitch() throws Exception {
        com.zennetra.picamera.Start.bindServices(RuntimeEnvironment.getApplication());
        Activity home = openStarted(Robolectric.buildActivity(com.zennetra.picamera.SplashActivity.class).setup().get());
        until(() -> App.getInstance().getSessionHolder().getCameraById(CAMERA) != null);
        // the push callback is installed three seconds after the service is bound
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel.getInstance().send(com.zennetra.picamera.push.MqttService.TOPIC_SYSTEM_MESSAGE,
                "{\"messageType\": 1, \"messageTitle\": \"Unattended\", \"buttonSetUps\": [{\"buttonText\": \"Set\", \"buttonType\": 3, \"buttonId\": \"b1\"}],"
                + " \"messageBody\": \"[{\\\"type\\\": \\\"SK_PUSHMESSAGE_SET_UNATTENDED\\\", \\\"deviceName\\\": \\\"" + World.get().device(CAMERA).deviceName
                + "\\\", \\\"buttonId\\\": \\\"b1\\\"}]\"}");
        androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager();
        until(() -> fragments.findFragmentByTag("message_dialog") != null);
        ((androidx.fragment.app.DialogFragment) fragments.findFragmentByTag("message_dialog")).requireView().findViewById(R.id.view_left).performClick();
        Activity settings = openStarted(home);
        assertEquals(com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.class, settings.getClass());
        com.zennetra.picamera.view.TurnOnOffSettingItemView reminder = settings.findViewById(R.id.view_setting_device_switch);
        boolean was = reminder.isChecked();
        reminder.performClick();
        String deviceKey = World.get().device(CAMERA).deviceName;
        until(() -> com.zennetra.picamera.skyhttp.ApiClient.getInstance().getUnattendedDeviceDetail(deviceKey)
                .blockingFirst().getData().isReminderStatus() != was);
        // Opened again, the switch shows what the cloud kept.
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(home, camera(CAMERA), false);
        assertEquals(!was, ((com.zennetra.picamera.view.TurnOnOffSettingItemView) openStarted(home).findViewById(R.id.view_setting_device_switch)).isChecked());
    }

    /** A call the unattended service logged yesterday at noon, opened from the settings' call records. */
    static Activity openLoggedCall() throws Exception {
        // yesterday's noon, whatever the time now: the hourly cloud recordings of that day follow it on the same day
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.add(java.util.Calendar.DAY_OF_MONTH, -1);
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        noon.set(java.util.Calendar.SECOND, 0);
        noon.set(java.util.Calendar.MILLISECOND, 0);
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("alarmName", "Motion alarm");
        call.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime()));
        call.addProperty("gmtCreateTime", noon.getTimeInMillis());
        call.addProperty("phone", "13800000001");
        call.addProperty("callState", 1);
        call.addProperty("callType", 1);
        standin.CloudServer.get().logUnattendedCall(World.get().device(CAMERA).deviceName, call);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity list = tap(openStarted(host), R.id.set2_view_unattended_records);
        androidx.recyclerview.widget.RecyclerView records = list.findViewById(R.id.view_message_list);
        until(() -> {
            records.measure(1080, 1920);
            records.layout(0, 0, 1080, 1920);
            return records.getChildCount() > 0;
        });
        records.getChildAt(records.getChildCount() - 1).performClick();   // the call just logged
        return openStarted(list);
    }

    @Test
    public void unattendedCallRecordsAreListedAndOpenTheirVideo() throws Exception {
        // No cloud-storage plan: the record plays from the camera's SD card.
        Activity video = openLoggedCall();
        assertEquals(com.zennetra.picamera.devicesetting.sky.unattended.UnattendedPVRVideoActivity.class, video.getClass());
        assertEquals("Motion alarm", ((android.widget.TextView) video.findViewById(R.id.event_type)).getText().toString());
    }

    @Test
    public void withACloudPlanTheCallPlaysFromTheCloud() throws Exception {
        standin.CloudServer.get().setPaid(CAMERA, true);
        try {
            Activity video = openLoggedCall();
            assertEquals(com.zennetra.picamera.devicesetting.sky.unattended.UnattendedCloudVideoActivity.class, video.getClass());
            // the recording after the call is found in the cloud and plays: its first frame hides the connecting view
            View connecting = video.findViewById(R.id.view_connecting);
            until(() -> connecting.getVisibility() != View.VISIBLE);
            assertTrue(connecting.getVisibility() != View.VISIBLE && !video.isFinishing());
        } finally {
            standin.CloudServer.get().setPaid(CAMERA, false);
        }
    }

    /** The laid-out row of a list whose view (by id) shows the text; any row holding the view when text is null. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int id, String text) {
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View button(Activity screen, int text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void customAlarmSoundIsUploadedSelectedRenamedAndDeleted() throws Exception {
        enable("MotionDetect");
        // the camera's firmware takes a custom voice for motion alarms
        World.get().device(CAMERA).properties.add("CustomedVoice", com.google.gson.JsonParser.parseString("[{\"typeCode\":\"MD\",\"status\":0}]"));
        EnhanceSettingAlarmSoundActivity sounds = tap(openAlarm(), R.id.view_motion_detect_sound);
        androidx.recyclerview.widget.RecyclerView list = sounds.findViewById(R.id.view_sound_list);
        row(list, R.id.view_add, null).findViewById(R.id.view_add).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(sounds).getNextStartedActivityForResult();
        CustomAlarmSoundActivity custom = Robolectric.buildActivity(CustomAlarmSoundActivity.class, add.intent).setup().get();
        // a file picked from the phone
        java.io.File picked = java.io.File.createTempFile("bell", ".mp3");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        button(custom, R.string.set2_pick_file).performClick();
        shadowOf(custom).receiveResult(shadowOf(custom).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        ((android.widget.EditText) ((android.view.ViewGroup) button(custom, R.string.save).getParent()).getChildAt(0)).setText("Bell");
        button(custom, R.string.save).performClick();
        until(custom::isFinishing);
        shadowOf(sounds).receiveResult(add.intent, Activity.RESULT_OK, null);
        until(() -> row(list, R.id.view_main_title, "Bell") != null);
        // Tapped, the sound goes to the camera, which fetches it from the cloud.
        row(list, R.id.view_main_title, "Bell").performClick();
        until(() -> row(list, R.id.view_main_title, "Bell").isSelected());
        com.google.gson.JsonObject voice = World.get().getProperty(CAMERA, "CustomedVoice").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, voice.get("status").getAsInt());
        assertEquals(4, standin.CloudServer.get().file(voice.get("fileUrl").getAsString()).length);
        // Renamed; then, once a built-in sound is chosen, deleted.
        row(list, R.id.view_main_title, "Bell").performLongClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.view_add_alias).performClick();
        until(() -> sounds.getSupportFragmentManager().findFragmentByTag("renameDialog") != null);
        androidx.fragment.app.DialogFragment rename = (androidx.fragment.app.DialogFragment) sounds.getSupportFragmentManager().findFragmentByTag("renameDialog");
        ((android.widget.EditText) rename.getDialog().findViewById(R.id.view_editor)).setText("Door");
        rename.getDialog().findViewById(R.id.view_right).performClick();
        until(() -> row(list, R.id.view_main_title, "Door") != null);
        String builtIn = sounds.getResources().getStringArray(R.array.alarm_sound_list)[0];
        row(list, R.id.view_main_title, builtIn).performClick();
        until(() -> row(list, R.id.view_main_title, builtIn).isSelected());
        row(list, R.id.view_main_title, "Door").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_delete).performClick();
        until(() -> row(list, R.id.view_main_title, "Door") == null);
        assertEquals(null, row(list, R.id.view_main_title, "Door"));
        // Opened again, the list holds no custom sound: the cloud deleted it.
        EnhanceSettingAlarmSoundActivity again = tap(openAlarm(), R.id.view_motion_detect_sound);
        assertEquals(null, row(again.findViewById(R.id.view_sound_list), R.id.view_main_title, "Door"));
    }

    /** Drags over the grid's cells from hour to hour of a day (a 240 x 70 grid: 10 x 10 cells). */
    static void drag(View grid, int day, int fromHour, int toHour) {
        grid.layout(0, 0, 240, 70);
        long t = android.os.SystemClock.uptimeMillis();
        for (int h = fromHour; h <= toHour; h++) {
            int action = h == fromHour ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, h * 10 + 5, day * 10 + 5, 0));
        }
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, toHour * 10 + 5, day * 10 + 5, 0));
    }

    @Test
    public void alarmScheduleDrawnIsSavedAndDrawnAgain() throws Exception {
        // motion detection, and noise detection (its own schedule: it took another type's before)
        String[] detections = {"MotionDetect", "AudioEventDetect"};
        int[] rows = {R.id.view_motion_detect_time, R.id.view_noise_recognition_time};
        for (int i = 0; i < rows.length; i++) {
            String detection = detections[i];
            enable(detection);
            App.getInstance().getSessionHolder().clearCameras();
            Activity time = tap(openAlarm(), rows[i]);
            time.findViewById(R.id.layout_clean).performClick();
            drag(time.findViewById(R.id.view_alarm_time_rect), 1, 8, 10);   // Monday 8:00 to 11:00
            time.findViewById(R.id.view_save).performClick();
            String expected = com.zennetra.picamera.codec.jcp.JcpParser.formatWeekDays(new int[]{0, 0b111 << 8});
            until(() -> property(detection).has("timeStrategy") && expected.equals(property(detection).get("timeStrategy").getAsString()));
            assertEquals(expected, property(detection).get("timeStrategy").getAsString());
            App.getInstance().getSessionHolder().clearCameras();
            Activity again = tap(openAlarm(), rows[i]);
            int[] shown = ((com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView) again.findViewById(R.id.view_alarm_time_rect)).getWeekDaysAsIntBit();
            assertEquals(0b111 << 8, shown[1]);
            assertEquals(0, shown[0]);
        }
    }

    @Test
    public void backOnAnEmptyAlarmScheduleAsksForATimeFirst() throws Exception {
        enable("MotionDetect");   // no time strategy stored: no hour of the week is selected
        EnhanceSettingAlarmTimeActivity time = tap(openAlarm(), R.id.view_motion_detect_time);
        time.onBackPressed();
        settle(time);
        assertFalse(time.isFinishing());
        assertTrue(time.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getTag() != null && f.getTag().startsWith("showUnselectPrompt")));
    }

    @Test
    public void areaRegionIsDrawnSentAndDrawnAgainWithItsTriggerMode() throws Exception {
        enable("VGRectDetect");
        Activity area = tap(openAlarm(), R.id.view_area_detect_area);
        View region = area.findViewById(R.id.view_vgrect);
        region.layout(0, 0, 400, 300);
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] p : new int[][]{{100, 100}, {300, 100}, {300, 200}, {100, 200}}) {
            region.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            region.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, p[0], p[1], 0));
        }
        area.findViewById(R.id.view_save).performClick();
        settle(area);
        // sent in the codec's standard coordinates
        assertEquals(foundation.data.app.alarm.util.RectCodec.toStandardX(400, 300), property("VGRectDetect").get("x1").getAsInt());
        assertEquals(foundation.data.app.alarm.util.RectCodec.toStandardY(300, 200), property("VGRectDetect").get("y2").getAsInt());
        area.findViewById(R.id.view_setting_blink).performClick();   // the blink, off, is turned on
        until(() -> value("VGRectDetect", "blink") == 1);
        assertEquals(1, property("VGRectDetect").get("blink").getAsInt());
        tap(area, R.id.view_setting_trigger_mode).findViewById(R.id.view_detect_direction_exit).performClick();
        until(() -> value("VGRectDetect", "direction") == 1);
        int direction = property("VGRectDetect").get("direction").getAsInt();
        // Opened again, the region is drawn where it was, with its trigger mode.
        App.getInstance().getSessionHolder().clearCameras();
        Activity again = tap(openAlarm(), R.id.view_area_detect_area);
        assertEquals(((com.evderix.jcoplus.ui.alarm.vgrect.VGRectView) region).getRectData(),
                ((com.evderix.jcoplus.ui.alarm.vgrect.VGRectView) again.findViewById(R.id.view_vgrect)).getRectData());
        assertEquals(com.zennetra.picamera.option.OptionTexts.TriggerOptions.getText(again, direction),
                ((com.zennetra.picamera.view.CommonSettingItemView2) again.findViewById(R.id.view_setting_trigger_mode)).getOptionText());
    }

    @Test
    public void mainPhoneChangesOnlyWithTheSmsCodeSentToIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        Activity change = tap(settings, R.id.view_setting_main_contact);
        android.widget.EditText phone = change.findViewById(R.id.view_old_phone);
        android.widget.TextView send = change.findViewById(R.id.view_send_message_code);
        phone.setText("1380000000");   // ten digits
        send.performClick();
        assertEquals(change.getString(R.string.current_phone_not_correct), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        phone.setText("13800000002");
        send.performClick();
        until(() -> !send.isEnabled());
        // the code is on its way: the button counts down
        assertTrue(!send.isEnabled() && send.getText().toString().matches("\\d+s"));
        android.widget.EditText code = change.findViewById(R.id.view_verify_code);
        code.setText("x");
        android.widget.Toast wrong = org.robolectric.shadows.ShadowToast.getLatestToast();
        change.findViewById(R.id.view_confirm).performClick();
        until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != wrong);
        assertTrue(!change.isFinishing());
        code.setText(standin.CloudServer.get().lastCaptcha("13800000002"));
        change.findViewById(R.id.view_confirm).performClick();
        until(change::isFinishing);
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        assertEquals("13800000002", ((com.zennetra.picamera.view.CommonSettingItemView2) openStarted(host).findViewById(R.id.view_setting_main_contact)).getOptionText());
    }

    @Test
    public void sparePhoneIsSetWithItsSmsCodeAndClearedWithoutOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity change = tap(openStarted(host), R.id.view_setting_other_contact);
        ((android.widget.EditText) change.findViewById(R.id.view_old_phone)).setText("13800000003");
        change.findViewById(R.id.view_confirm).performClick();
        // a number without its code is refused
        assertEquals(change.getString(R.string.input_verify_code_please), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.view_send_message_code).performClick();
        until(() -> standin.CloudServer.get().lastCaptcha("13800000003") != null);
        ((android.widget.EditText) change.findViewById(R.id.view_verify_code)).setText(standin.CloudServer.get().lastCaptcha("13800000003"));
        change.findViewById(R.id.view_confirm).performClick();
        until(change::isFinishing);
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        assertTrue(shows(settings.findViewById(R.id.view_setting_other_contact), "13800000003"));
        // cleared: no code is asked for
        Activity clear = tap(settings, R.id.view_setting_other_contact);
        ((android.widget.EditText) clear.findViewById(R.id.view_old_phone)).setText("");
        clear.findViewById(R.id.view_confirm).performClick();
        until(clear::isFinishing);
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        assertTrue(!shows(openStarted(host).findViewById(R.id.view_setting_other_contact), "13800000003"));
    }

    @Test
    public void unattendedAlarmTimeNeedsThePaidPackage() throws Exception {
        enable("MotionDetect");
        EnhanceSettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.view_motion_unattended).performClick();
        until(() -> alarm.getSupportFragmentManager().findFragmentByTag("close_intelligent_prompt") != null);
        // unpaid (the cloud's answer): the package is offered instead of the time screen
        assertEquals(null, shadowOf(alarm).getNextStartedActivity());
        assertNotNull(alarm.getSupportFragmentManager().findFragmentByTag("close_intelligent_prompt"));
        String deviceKey = World.get().device(CAMERA).deviceName;
        standin.CloudServer.get().setPaid(deviceKey, true);
        try {
            App.getInstance().getSessionHolder().clearCameras();
            EnhanceSettingAlarmActivity paid = openAlarm();
            until(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(paid, "unattendedOpenStatus"));   // the cloud's answer read
            Activity time = tap(paid, R.id.view_motion_unattended);
            time.findViewById(R.id.view_night).performClick();
            until(() -> time.findViewById(R.id.view_night).isSelected());
            App.getInstance().getSessionHolder().clearCameras();
            assertTrue(tap(openAlarm(), R.id.view_motion_unattended).findViewById(R.id.view_night).isSelected());
        } finally {
            standin.CloudServer.get().setPaid(deviceKey, false);
        }
    }

    @Test
    public void unattendedPresetTimeStaysWhenAWeekDayIsChanged() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        com.zennetra.picamera.view.TurnOnOffSettingItemView offline = settings.findViewById(R.id.view_setting_device_offline_alarm);
        if (!offline.isChecked()) {
            offline.performClick();   // the alarm time row shows only with the offline alarm on
        }
        Activity time = tap(settings, R.id.view_setting_device_alarm_time);
        time.findViewById(R.id.view_day).performClick();
        settle(time);
        ((android.view.ViewGroup) time.findViewById(R.id.view_week)).getChildAt(1).performClick();   // a second day
        settle(time);
        // Opened again, the screen shows the day period kept with the days.
        assertTrue(tap(settings, R.id.view_setting_device_alarm_time).findViewById(R.id.view_day).isSelected());
    }

    @Test
    public void crossingLineIsDrawnSentAndDrawnAgain() throws Exception {
        enable("VGLineDetect");
        Activity area = tap(openAlarm(), R.id.view_cross_border_detect_area);
        com.evderix.jcoplus.ui.alarm.vgline.VGLineView line = area.findViewById(R.id.view_vgline);
        line.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 400, 300);
        line.clear();
        long t = android.os.SystemClock.uptimeMillis();
        for (int x : new int[]{100, 300}) {
            line.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 150, 0));
            line.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, 150, 0));
        }
        java.util.List<android.graphics.Point> drawn = line.getRectPointList();
        area.findViewById(R.id.view_save).performClick();
        settle(area);
        App.getInstance().getSessionHolder().clearCameras();
        Activity again = tap(openAlarm(), R.id.view_cross_border_detect_area);
        java.util.List<android.graphics.Point> shown = ((com.evderix.jcoplus.ui.alarm.vgline.VGLineView) again.findViewById(R.id.view_vgline)).getRectPointList();
        for (int i = 0; i < 2; i++) {   // the line's ends, within a cell's rounding
            assertTrue(drawn + " " + shown, Math.abs(drawn.get(i).x - shown.get(i).x) < 10 && Math.abs(drawn.get(i).y - shown.get(i).y) < 10);
        }
    }

    @Test
    public void officialNumbersAreListedAndTheCallIntervalIsSaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        androidx.recyclerview.widget.RecyclerView numbers = tap(settings, R.id.view_setting_open_phone_number).findViewById(R.id.view_list);
        until(() -> numbers.getAdapter() != null && numbers.getAdapter().getItemCount() > 0);
        assertEquals(1, numbers.getAdapter().getItemCount());   // the cloud's one official number
        settings.findViewById(R.id.view_setting_device_call_time).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        Activity options = Robolectric.buildActivity(com.zennetra.picamera.nvrsetting.sky.CommonListActivity.class, pick.intent).setup().get();
        android.widget.ListView list = options.findViewById(R.id.view_list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);   // 30 minutes
        shadowOf(settings).receiveResult(pick.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        until(() -> shows(settings.findViewById(R.id.view_setting_device_call_time), "30" + settings.getString(R.string.minute)));
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        openStarted(host).findViewById(R.id.view_setting_device_call_time).findViewsWithText(shown, "30" + settings.getString(R.string.minute), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
