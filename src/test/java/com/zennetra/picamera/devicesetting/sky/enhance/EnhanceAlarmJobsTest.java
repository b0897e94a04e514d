package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertEquals;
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

    static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The screen the last start call asked for, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openStarted(Activity from) throws Exception {
        Intent intent = from == null
                ? shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The hub for the sky camera, then its alarm row. */
    static EnhanceSettingAlarmActivity openAlarm() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSettingsActivity.start(host, camera(CAMERA));
        CameraSettingsActivity hub = openStarted(host);
        hub.findViewById(R.id.view_setting_alarm_switch).performClick();
        return openStarted(hub);
    }

    static com.google.gson.JsonObject property(String name) {
        return World.get().getProperty(CAMERA, name).getAsJsonObject();
    }

    @Test
    public void motionDetectionSwitchReachesTheCameraAndReadsBack() throws Exception {
        EnhanceSettingAlarmActivity alarm = openAlarm();
        View motion = alarm.findViewById(R.id.view_motion_detect);
        assertEquals(View.VISIBLE, motion.getVisibility());
        motion.performClick();
        settle();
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
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        settle();
        return openStarted(screen);
    }

    @Test
    public void sensitivityIsWrittenAndShownAgain() throws Exception {
        enable("MotionDetect");
        Activity sensitivity = tap(openAlarm(), R.id.view_motion_detect_sensitivity);
        sensitivity.findViewById(R.id.view_sensitivity_level_high).performClick();
        settle();
        assertEquals(3, property("MotionDetect").get("sensitivityLevel").getAsInt());
        assertTrue(sensitivity.findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    @Test
    public void alarmLightSwitchAndDelayReachTheCamera() throws Exception {
        enable("MotionDetect");
        Activity light = tap(openAlarm(), R.id.view_motion_detect_flash);
        light.findViewById(R.id.view_flash_switch).performClick();
        settle();
        // The tap turns the light on: stored as 1, and the delay row shows.
        assertEquals(1, property("MotionDetect").get("switchValue").getAsInt());
        light.findViewById(R.id.view_flash_time).performClick();
        settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.findViewById(R.id.view_setting_alarm_light_time_list);
        int last = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        settle();
        assertEquals(((Integer) list.getAdapter().getItem(last)).intValue(), property("MotionDetect").get("duration").getAsInt());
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
        settle();
        assertEquals(2, property("PetDetect").get("detectType").getAsInt());
        assertEquals(1, property("PetDetect").get("detectMark").getAsInt());
        assertEquals(2, property("VehicleDetect").get("detectType").getAsInt());
        assertEquals(1, property("VehicleDetect").get("detectMark").getAsInt());
    }

    @Test
    public void peopleMarkReachesTheCamera() throws Exception {
        enable("HumanDetect");
        tap(openAlarm(), R.id.view_face_detect_mark).findViewById(R.id.view_enable_mark).performClick();
        settle();
        assertEquals(1, World.get().getProperty(CAMERA, "FaceFrameSwitch").getAsInt());
    }

    @Test
    public void unattendedOfflineAlarmIsSavedInTheCloudAndShownAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity settings = openStarted(host);
        assertEquals(View.GONE, settings.findViewById(R.id.view_setting_device_alarm_time).getVisibility());
        settings.findViewById(R.id.view_setting_device_offline_alarm).performClick();
        settle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_setting_device_alarm_time).getVisibility());
        // Opened again, the screen shows what the cloud kept.
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity again = openStarted(host);
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView) again.findViewById(R.id.view_setting_device_offline_alarm)).isChecked());
    }

    @Test
    public void unattendedCallRecordsAreListedAndOpenTheirVideo() throws Exception {
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("alarmName", "Motion alarm");
        call.addProperty("createTime", "2026-12-16 10:00:00");
        call.addProperty("gmtCreateTime", System.currentTimeMillis() - 3600_000L);
        call.addProperty("phone", "13800000001");
        call.addProperty("callState", 1);
        call.addProperty("callType", 1);
        standin.CloudServer.get().logUnattendedCall(World.get().device(CAMERA).deviceName, call);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity.start(host, camera(CAMERA), false);
        Activity list = tap(openStarted(host), R.id.set2_view_unattended_records);
        androidx.recyclerview.widget.RecyclerView records = list.findViewById(R.id.view_message_list);
        assertEquals(1, records.getAdapter().getItemCount());
        records.measure(1080, 1920);
        records.layout(0, 0, 1080, 1920);
        records.getChildAt(0).performClick();
        // No cloud-storage plan: the record plays from the camera's SD card.
        Activity video = openStarted(list);
        assertEquals(com.zennetra.picamera.devicesetting.sky.unattended.UnattendedPVRVideoActivity.class, video.getClass());
        assertEquals("Motion alarm", ((android.widget.TextView) video.findViewById(R.id.event_type)).getText().toString());
    }
}
