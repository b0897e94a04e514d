package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.devicesetting.sky.SettingsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.jco.JSettingInfraredActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.zennetra.picamera.codec.jcp.JcpParser;
import foundation.data.app.alarm.util.RectCodec;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.devicesetting.sky.SettingsJobsTest;
import com.zennetra.picamera.devicesetting.sky.UpdatePwdByOldActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.nvr.NvrLiveViewTest;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredModeSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredSettingActivity;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.CloudServer;
import standin.World;

/** The NVR's settings, from its hub as the live view opens it (Home, NVR row, settings icon). */
@RunWith(RobolectricTestRunner.class)
public class NvrSettingsTest {
    private static final String NVR = "iot-nvr-01";

    @Before
    public void freshWorld() throws Exception {
        // texts() is SettingsJobsTest's, whose static block starts a cloud of its own: run it before this test's cloud
        Class.forName(SettingsJobsTest.class.getName());
        NvrLiveViewTest.freshWorld();
    }

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();
    }

    /** Home, the NVR's live view, its settings icon: the hub. */
    private static NvrSettingsActivity hub() throws Exception {
        return open(NvrLiveViewTest.openFromHome(), R.id.view_title_layout_setting_icon);
    }

    /** Taps the row of from and returns the screen it opens. */
    private static <T extends android.app.Activity> T open(android.app.Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        return SignedIn.openStarted(from);
    }

    @Test
    public void deviceInfoShowsTheNvrAndRenamesIt() throws Exception {
        NvrSettingDeviceInfoActivity info = open(hub(), R.id.view_setting_name);
        SignedIn.idleUntil(() -> texts(info.findViewById(R.id.view_firmware_version)).contains("N1.4.0"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.view_button).getVisibility());   // the owner may delete it
        RenamedDeviceActivity rename = open(info, R.id.view_setting_name);
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Back shop");
        ((ViewGroup) rename.findViewById(R.id.view_title)).getChildAt(4).performClick();
        SignedIn.idleUntil(() -> "Back shop".equals(World.get().device(NVR).nickName));
        assertEquals("Back shop", World.get().device(NVR).nickName);
    }

    @Test
    public void deletingTheNvrTakesItAndItsChannelsOffTheAccount() throws Exception {
        NvrSettingDeviceInfoActivity info = open(hub(), R.id.view_setting_name);
        info.findViewById(R.id.view_button).performClick();
        NvrLiveViewTest.idle();
        info.findViewById(R.id.view_delete_confirm).performClick();
        SignedIn.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        for (String id : new String[]{NVR, NVR + "-ch1", NVR + "-ch2"}) {
            assertFalse(id, World.get().boundTo(World.get().getAccount().userId).contains(World.get().device(id)));
        }
    }

    @Test
    public void theChannelsInfoShowsItAndRebootsItsCamera() throws Exception {
        NVRSubDeviceInfoActivity info = open(hub(), R.id.view_sub_device_info);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Channel 1 Entrance") && shown.contains("2.1.3") && shown.contains("C21A00000001"));
        View reboot = info.findViewById(R.id.view_reboot);
        assertEquals(View.VISIBLE, reboot.getVisibility());
        reboot.performClick();
        NvrLiveViewTest.idle();
        info.findViewById(R.id.view_confirm).performClick();
        SignedIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(World.get().device(NVR + "-ch1").settings.has("SK_SETTING_REBOOT"));
        assertEquals(info.getString(R.string.reboot_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMotionAlarmsSoundIsPickedFromTheChannelsSounds() throws Exception {
        JsonObject motion = new JsonObject();
        motion.addProperty("enable", 1);
        motion.addProperty("alarm_enable", 1);
        motion.addProperty("alarm_type", 0);
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_MOTIONDETECT", motion);
        NvrSettingAlarmActivity alarm = open(hub(), R.id.view_setting_alarm_switch);
        View enter = alarm.findViewById(R.id.view_motion_detect_sound_enter);
        SignedIn.idleUntil(enter::isShown);
        NvrSettingAlarmSoundActivity sound = open(alarm, R.id.view_motion_detect_sound_enter);
        RecyclerView list = sound.findViewById(R.id.view_sound_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();   // the default sound comes first
        SignedIn.idleUntil(() -> motion.get("alarm_type").getAsInt() == 1);
        assertEquals(1, World.get().device(NVR + "-ch1").settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("alarm_type").getAsInt());
        sound.findViewById(R.id.view_alarm_sound_switch).performClick();   // the sound, on, is turned off
        SignedIn.idleUntil(() -> motion.get("alarm_enable").getAsInt() == 0);
        assertEquals(0, World.get().device(NVR + "-ch1").settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("alarm_enable").getAsInt());
    }

    @Test
    public void thePetAlarmsSoundScreenIsFreeAgainAfterARowIsTapped() throws Exception {
        World.Device channel = World.get().device(NVR + "-ch1");
        channel.abilities.put("pet_detection", "1");
        channel.jcp.add("vgline", JsonParser.parseString("{\"enable\": 1, \"level\": 3, \"thresh\": 50, \"timestrategy\": \"1111111\"}"));
        NvrSettingAlarmSoundActivity sound = open(alarmWith(R.id.view_pet_detect_sound_enter), R.id.view_pet_detect_sound_enter);
        RecyclerView list = sound.findViewById(R.id.view_sound_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NvrLiveViewTest.idle();
        assertFalse(sound.findViewById(R.id.view_loading).isShown());   // the pet's sounds are not sent, and nothing blocks the screen
    }

    @Test
    public void theChannelsSpeakerVolumeAndCodecReachItsCamera() throws Exception {
        JsonObject volume = JsonParser.parseString("{\"micvolume\": 50, \"speakervolume\": 60, \"encode_ext\": \"1\", \"audioin\": \"0\"}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_VOLUME", volume);
        NvrAudioSettingActivity audio = open(hub(), R.id.view_setting_sound);
        View g711a = audio.findViewById(R.id.view_audio_g711a);
        SignedIn.idleUntil(g711a::isEnabled);
        assertTrue(audio.findViewById(R.id.view_audio_g711u).isSelected());   // encoding 1 is G711U
        SeekBar out = audio.findViewById(R.id.view_out_volume).findViewById(R.id.view_volume_seekbar);
        assertEquals(6, out.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(out).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(out);
        out.setProgress(8);
        drag.onStopTrackingTouch(out);
        SignedIn.idleUntil(() -> volume.get("speakervolume").getAsInt() == 80);
        g711a.performClick();
        SignedIn.idleUntil(() -> volume.get("encode_ext").getAsInt() == 0);
        assertEquals(80, volume.get("speakervolume").getAsInt());
        assertEquals(0, volume.get("encode_ext").getAsInt());
    }

    @Test
    public void theChannelsCodecRowsShowOnlyThePickedCodec() throws Exception {
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_VOLUME",
                JsonParser.parseString("{\"micvolume\": 50, \"speakervolume\": 60, \"encode_ext\": \"1\", \"audioin\": \"0\"}"));
        NvrAudioSettingActivity audio = open(hub(), R.id.view_setting_sound);
        View g711a = audio.findViewById(R.id.view_audio_g711a);
        View g711u = audio.findViewById(R.id.view_audio_g711u);
        SignedIn.idleUntil(g711a::isEnabled);
        g711a.performClick();
        assertTrue(g711a.isSelected());
        assertFalse(g711u.isSelected());   // the codec picked before is no longer marked
    }

    @Test
    public void theChannelsMainStreamIsSavedOnItsCamera() throws Exception {
        NvrVideoSettingActivity video = open(hub(), R.id.view_setting_video);
        EditText fps = video.findViewById(R.id.onvif_stream_fps);   // the main stream's tab
        SignedIn.idleUntil(fps::isEnabled);
        Spinner resolution = video.findViewById(R.id.onvif_stream_resolution);
        assertEquals("1920*1080", resolution.getSelectedItem());
        assertEquals("H265", ((Spinner) video.findViewById(R.id.view_video_encode)).getSelectedItem());
        fps.setText("20");
        resolution.setSelection(2);
        video.findViewById(R.id.view_save).performClick();
        JsonObject main = World.get().device(NVR + "-ch1").settings.getAsJsonObject("SK_SETTING_VIDEO");
        SignedIn.idleUntil(() -> main.getAsJsonArray("video").get(0).getAsJsonObject().get("fps").getAsInt() == 20);
        JsonObject saved = main.getAsJsonArray("video").get(0).getAsJsonObject();
        assertEquals(20, saved.get("fps").getAsInt());
        assertEquals("1280*720", saved.get("resolution").getAsString());
        assertEquals("H265", saved.get("encode").getAsString());
        assertEquals("vbr", saved.get("ratecontrol").getAsString());
    }

    @Test
    public void theChannelsFillLightAndNightVisionReachItsCamera() throws Exception {
        NvrSettingsActivity hub = hub();
        NvrInfraredSettingActivity infrared = open(hub, R.id.view_setting_infrared);
        View night = infrared.findViewById(R.id.view_night_vision_mode);
        SignedIn.idleUntil(night::isEnabled);
        assertTrue(texts(night).contains(infrared.getString(R.string.infrared_auto_mode)));
        SeekBar brightness = (SeekBar) ((ViewGroup) ((ViewGroup) infrared.findViewById(R.id.view_light_brightness)).getChildAt(1)).getChildAt(0);
        assertEquals(40, brightness.getProgress());
        brightness.setProgress(70);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        JsonObject light = World.get().device(NVR + "-ch1").settings.getAsJsonObject("SK_SETTING_FILLLIGHT");
        SignedIn.idleUntil(() -> light.get("brightness").getAsInt() == 70);
        assertEquals(70, light.get("brightness").getAsInt());

        JSettingInfraredActivity mode = open(infrared, R.id.view_night_vision_mode);
        View blackAndWhite = mode.findViewById(R.id.view_infrared_on_switch);
        SignedIn.idleUntil(blackAndWhite::isEnabled);
        blackAndWhite.performClick();
        SignedIn.idleUntil(() -> light.get("daynightmode").getAsInt() == 1);
        assertEquals(1, light.get("daynightmode").getAsInt());

        NvrSettingInfraredActivity ir = open(hub, R.id.view_infrared_mode);   // the channel's ircfg: switch mode 1 at 100 lux is "on"
        View on = ir.findViewById(R.id.view_infrared_on_switch);
        SignedIn.idleUntil(on::isEnabled);
        assertTrue(on.isSelected());
        assertFalse(ir.findViewById(R.id.view_infrared_auto).isSelected());
    }

    @Test
    public void theNvrsPasswordIsChangedByTheOldOneAndReadBackAsTheOldOne() throws Exception {
        NvrSettingPasswordActivity password = open(hub(), R.id.view_setting_password);
        // admin123 -> shop2027; then admin123 no longer passes as the old password, shop2027 does
        String[][] typed = {{"admin123", "shop2027"}, {"admin123", "back2028"}, {"shop2027", "back2028"}};
        for (String[] t : typed) {
            UpdatePwdByOldActivity change = open(password, R.id.view_change_password_use_old_password);
            ((EditText) change.findViewById(R.id.set1_old_password)).setText(t[0]);
            ((EditText) change.findViewById(R.id.set1_new_password)).setText(t[1]);
            ((EditText) change.findViewById(R.id.set1_confirm_password)).setText(t[1]);
            int toasts = ShadowToast.shownToastCount();
            change.findViewById(R.id.view_confirm).performClick();
            SignedIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            boolean refused = t == typed[1];
            assertEquals(change.getString(refused ? R.string.set1_old_password_wrong : R.string.modify_password_success),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(!refused, change.isFinishing());
        }
        assertEquals("back2028", World.get().device(NVR).settings.getAsJsonObject("SK_SETTING_PASSWORD").get("password").getAsString());
    }

    /** The texts of a list, laid out anew. */
    private static String shown(RecyclerView list) {
        list.layout(0, 0, 320, 2000);
        return texts(list);
    }

    /** The IoT platform's look at a device's upgrade, as the device reports it (each look moves it on by half). */
    private static void upgradeProgress(String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath("/thing/ota/upgrade/progress")
                .setApiVersion("1.0.2").setAuthType("iotAuth").setParams(params).build(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
            }
        });
    }

    @Test
    public void theChannelsTakeTheNewFirmwareFromTheUpgradeList() throws Exception {
        NvrSettingsActivity hub = hub();
        CloudServer.get().publishFirmware("2.2.0", "fixes", new byte[]{1});
        NVRSubDeviceUpgradeActivity upgrade = open(hub, R.id.view_sub_device_upgrade);
        RecyclerView list = upgrade.findViewById(R.id.view_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        String available = upgrade.getString(R.string.nvr_sub_upgrade_available);
        String done = upgrade.getString(R.string.onvif_upgrade_done);
        SignedIn.idleUntil(() -> shown(list).split(available, -1).length == 3);   // both channels have it
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.view_upgrade_all).getVisibility());
        upgrade.findViewById(R.id.view_upgrade_all).performClick();
        SignedIn.idleUntil(() -> shown(list).split(done, -1).length == 3);
        assertEquals(3, shown(list).split(done, -1).length);
        upgradeProgress(NVR + "-ch1");
        upgradeProgress(NVR + "-ch1");
        assertEquals("2.2.0", World.get().device(NVR + "-ch1").firmwareVersion);
    }

    @Test
    public void theChannelsAlarmLinkageIsSwitchedOn() throws Exception {
        JsonObject linkage = JsonParser.parseString("{\"alarm\": \"0\", \"tracking\": \"0\"}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_LINKAGE", linkage);
        NvrSettingLinkageActivity screen = open(hub(), R.id.view_linkage_alarm);
        View alarm = screen.findViewById(R.id.view_linkage_alarm);
        SignedIn.idleUntil(alarm::isEnabled);
        alarm.performClick();
        SignedIn.idleUntil(() -> "1".equals(linkage.get("alarm").getAsString()));
        assertEquals("1", linkage.get("alarm").getAsString());
        assertEquals("0", linkage.get("tracking").getAsString());
        assertTrue(((TurnOnOffSettingItemView) alarm).isChecked());
    }

    @Test
    public void theChannelsBrightnessReachesItsCamera() throws Exception {
        JsonObject image = JsonParser.parseString(
                "{\"brightness\": 128, \"contrast\": 120, \"saturation\": 110, \"sharpness\": 100, \"flip\": 0}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_IMAGE", image);
        NvrImageSettingActivity screen = open(hub(), R.id.view_setting_image);
        View row = screen.findViewById(R.id.view_brightness);
        SignedIn.idleUntil(row::isEnabled);
        SeekBar brightness = (SeekBar) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals(128, brightness.getProgress());
        screen.findViewById(R.id.view_video_mirror_horizontal).performClick();
        SignedIn.idleUntil(() -> !screen.findViewById(R.id.view_loading).isShown());   // the camera took the flip
        brightness.setProgress(200);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        SignedIn.idleUntil(() -> image.get("brightness").getAsInt() == 200);
        assertEquals(200, image.get("brightness").getAsInt());
        assertEquals(120, image.get("contrast").getAsInt());   // the others as they were
        assertEquals(1, image.get("flip").getAsInt());   // and the flip picked before
    }

    @Test
    public void theMotionAlarmsSensitivityIsSetFromItsSubScreen() throws Exception {
        JsonObject motion = JsonParser.parseString("{\"enable\": 1, \"level\": 3, \"thresh\": 100}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_MOTIONDETECT", motion);
        NvrSettingAlarmActivity alarm = open(hub(), R.id.view_setting_alarm_switch);
        View sensitivity = alarm.findViewById(R.id.view_motion_detect_sensitivity);
        SignedIn.idleUntil(() -> sensitivity.isShown() && sensitivity.isEnabled());
        JSettingSensitivityActivity levels = open(alarm, R.id.view_motion_detect_sensitivity);
        levels.findViewById(R.id.view_sensitivity_level_low).performClick();
        SignedIn.idleUntil(() -> motion.get("level").getAsInt() == 1);
        assertEquals(1, motion.get("level").getAsInt());
        assertEquals(1, motion.get("thresh").getAsInt());
    }

    /** The alarm screen of the first channel, once the row's detection reads on. */
    private static NvrSettingAlarmActivity alarmWith(int row) throws Exception {
        NvrSettingAlarmActivity alarm = open(hub(), R.id.view_setting_alarm_switch);
        View shown = alarm.findViewById(row);
        SignedIn.idleUntil(shown::isShown);
        return alarm;
    }

    @Test
    public void theMotionAlarmsWeekIsClearedOnItsTimeScreen() throws Exception {
        JsonObject motion = JsonParser.parseString("{\"enable\": 1, \"timestrategy\": \"1111111\"}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_MOTIONDETECT", motion);
        JSettingAlarmTimeActivity week = open(alarmWith(R.id.view_motion_detect_time), R.id.view_motion_detect_time);
        AlarmTimeRectView grid = week.findViewById(R.id.view_time_rect);
        SignedIn.idleUntil(() -> grid.getWeekDaysAsIntBit()[6] == 0xFFFFFF);   // every hour, as the channel keeps it
        week.findViewById(R.id.layout_clean).performClick();
        week.findViewById(R.id.view_save).performClick();
        String none = JcpParser.buildTimeStrategy(new int[7]);
        SignedIn.idleUntil(() -> none.equals(motion.get("timestrategy").getAsString()));
        assertEquals(none, motion.get("timestrategy").getAsString());
    }

    @Test
    public void theChannelsAreaIsDrawnAndItsLineCleared() throws Exception {
        JsonObject rect = JsonParser.parseString("{\"enable\": 1, \"x0\": 100, \"y0\": 100, \"x1\": 900, \"y1\": 100, "
                + "\"x2\": 900, \"y2\": 900, \"x3\": 100, \"y3\": 900}").getAsJsonObject();
        JsonObject line = JsonParser.parseString("{\"enable\": 1, \"x0\": 100, \"y0\": 500, \"x1\": 900, \"y1\": 500, "
                + "\"x2\": 500, \"y2\": 400, \"x3\": 500, \"y3\": 600}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_VGRECTDETECT", rect);
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_VGLINEDETECT", line);
        NvrSettingAlarmActivity alarm = alarmWith(R.id.view_area_detect_area);
        JVGRectVideoActivity area = open(alarm, R.id.view_area_detect_area);
        VGRectView drawing = area.findViewById(R.id.view_vgrect);
        SignedIn.idleUntil(() -> drawing.getRectData() != null);   // the channel's area
        List<Point> drawn = drawSquare(area, drawing);
        area.findViewById(R.id.view_save).performClick();
        SignedIn.idleUntil(() -> rect.get("x1").getAsInt() == drawn.get(1).x);
        for (int i = 0; i < 4; i++) {
            assertEquals(drawn.get(i).x, rect.get("x" + i).getAsInt());
            assertEquals(drawn.get(i).y, rect.get("y" + i).getAsInt());
        }

        JVGLineVideoActivity crossing = open(alarm, R.id.view_cross_border_detect_area);
        crossing.findViewById(R.id.view_clean).performClick();
        crossing.findViewById(R.id.view_save).performClick();   // a cleared line is saved as no line
        SignedIn.idleUntil(() -> line.get("x0").getAsInt() == 0);
        for (String k : new String[]{"x0", "y0", "x1", "y1"}) {
            assertEquals(k, 0, line.get(k).getAsInt());
        }
    }

    /** Clears the area screen's region and taps a new square into it; returns the points drawn. */
    private static List<Point> drawSquare(JVGRectVideoActivity area, VGRectView drawing) {
        drawing.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        drawing.layout(0, 0, 320, 180);
        area.findViewById(R.id.view_clean).performClick();
        for (int[] at : new int[][]{{40, 30}, {160, 30}, {160, 120}, {40, 120}}) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        }
        return drawing.getRectData();
    }

    @Test
    public void theChannelsAreaAndBlinkSavedStayShownWhenTheScreenComesBack() throws Exception {
        JsonObject rect = JsonParser.parseString("{\"enable\": 1, \"blink\": 0, \"x0\": 100, \"y0\": 100, \"x1\": 900, \"y1\": 100, "
                + "\"x2\": 900, \"y2\": 900, \"x3\": 100, \"y3\": 900}").getAsJsonObject();
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_VGRECTDETECT", rect);
        NvrSettingAlarmActivity alarm = alarmWith(R.id.view_area_detect_area);
        alarm.findViewById(R.id.view_area_detect_area).performClick();
        ActivityController<JVGRectVideoActivity> screen = Robolectric.buildActivity(JVGRectVideoActivity.class,
                shadowOf(alarm).getNextStartedActivity()).setup();
        JVGRectVideoActivity area = screen.get();
        VGRectView drawing = area.findViewById(R.id.view_vgrect);
        TurnOnOffSettingItemView2 blink = area.findViewById(R.id.view_setting_blink);
        SignedIn.idleUntil(() -> drawing.getRectData() != null);
        List<Point> drawn = drawSquare(area, drawing);
        area.findViewById(R.id.view_save).performClick();
        blink.performClick();
        SignedIn.idleUntil(() -> rect.get("blink").getAsInt() == 1 && !area.findViewById(R.id.view_loading).isShown());
        screen.pause().stop().restart().start().resume();   // away (the scenario screen, say) and back
        assertTrue(blink.isChecked());
        assertEquals(drawn, drawing.getRectData());
    }

    @Test
    public void theCarAlarmsTriggerIsPickedAndThePetAreaSaved() throws Exception {
        World.Device channel = World.get().device(NVR + "-ch1");
        channel.abilities.put("car_detection", "1");
        channel.abilities.put("pet_detection", "1");
        // the JSON settings controller reads the pet detection as JCP text (vgline), which the channel keeps;
        // the pet area is the motion detection's grid
        String petArea = RectCodec.encodeArea(2, 2, 10, 8);
        channel.jcp.add("vgline", JsonParser.parseString("{\"enable\": 1, \"level\": 3, \"thresh\": 50, \"mbdesc\": \"" + RectCodec.encodeArea(0, 0, 4, 4) + "\", "
                + "\"outdoor\": 0, \"screenenable\": 0, \"timestrategy\": \"1111111\"}"));
        JsonObject motion = JsonParser.parseString("{\"enable\": 1, \"mbdesc\": \"" + petArea + "\"}").getAsJsonObject();
        channel.settings.add("SK_SETTING_MOTIONDETECT", motion);
        JsonObject objects = JsonParser.parseString("{\"enable\": 1, \"trigger\": \"vehicle\"}").getAsJsonObject();
        channel.settings.add("SK_SETTING_OBJECTDETECT", objects);
        NvrSettingAlarmActivity alarm = alarmWith(R.id.view_car_detect_type);
        JCarTypeActivity car = open(alarm, R.id.view_car_detect_type);
        View vehicle = car.findViewById(R.id.view_vehicle);
        SignedIn.idleUntil(vehicle::isSelected);
        car.findViewById(R.id.view_motor).performClick();
        SignedIn.idleUntil(() -> "motor".equals(objects.get("trigger").getAsString()));
        assertEquals("motor", objects.get("trigger").getAsString());

        View petAreaRow = alarm.findViewById(R.id.view_pet_detect_area);
        SignedIn.idleUntil(petAreaRow::isShown);
        JPetVideoActivity pet = open(alarm, R.id.view_pet_detect_area);
        View save = pet.findViewById(R.id.view_save);
        // saved as fetched; a save before the fetch lands sends an empty grid
        SignedIn.idleUntil(() -> {
            save.performClick();
            return petArea.equals(channel.settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("mbdesc").getAsString());
        });
        assertEquals(petArea, channel.settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("mbdesc").getAsString());
    }

    @Test
    public void theFirstChannelsMotionAlarmIsSwitchedOn() throws Exception {
        NvrSettingAlarmActivity alarm = open(hub(), R.id.view_setting_alarm_switch);
        View motion = alarm.findViewById(R.id.view_motion_detect);
        SignedIn.idleUntil(motion::isEnabled);
        motion.performClick();
        SignedIn.idleUntil(() -> World.get().device(NVR + "-ch1").settings.has("SK_SETTING_MOTIONDETECT"));
        assertEquals(1, World.get().device(NVR + "-ch1").settings.getAsJsonObject("SK_SETTING_MOTIONDETECT").get("enable").getAsInt());
    }

    @Test
    public void theFirstChannelsImageIsTurned() throws Exception {
        JsonObject image = new JsonObject();
        image.addProperty("flip", 0);
        World.get().device(NVR + "-ch1").settings.add("SK_SETTING_IMAGE", image);
        NvrImageFlipActivity flip = open(hub(), R.id.view_image_flip);
        TurnOnOffSettingItemView2 rotate = flip.findViewById(R.id.view_setting_rotate);
        assertFalse(rotate.isChecked());
        int toasts = ShadowToast.shownToastCount();
        rotate.performClick();
        SignedIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(ProtocolUtils.convertJcpFlipToSkyworth(2), image.get("flip").getAsInt());
        assertEquals(flip.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rotate.isChecked());
    }

    @Test
    public void theSkyNvrsImageNightVisionAndFirmwareScreensReadItsChannel() throws Exception {
        NvrSettingsActivity hub = open(NvrLiveViewTest.openFromHome("iot-sky-nvr-01", 1), R.id.view_title_layout_setting_icon);
        SkyNvrImageSettingActivity image = open(hub, R.id.view_setting_image);   // product type "03"
        SeekBarSettingItemView brightness = image.findViewById(R.id.view_brightness);
        SignedIn.idleUntil(brightness::isEnabled);
        assertEquals(128, brightness.getProgress());
        SkyNvrInfraredSettingActivity infrared = open(hub, R.id.view_setting_infrared);
        SeekBarSettingItemView light = infrared.findViewById(R.id.view_light_brightness);
        SignedIn.idleUntil(light::isEnabled);
        assertEquals(40, light.getProgress());
        CloudServer.get().publishFirmware("10100", "fixes", new byte[]{1});
        NvrSettingDeviceInfoActivity info = open(hub, R.id.view_setting_name);
        View firmware = info.findViewById(R.id.view_firmware_version);
        SignedIn.idleUntil(firmware::hasOnClickListeners);   // a newer firmware is out: the row opens the upgrade
        SkyNvrSettingUpgradeActivity upgrade = open(info, R.id.view_firmware_version);
        View released = upgrade.findViewById(R.id.view_new_version);
        SignedIn.idleUntil(released::isShown);
        assertTrue(texts(released).contains("10100"));
    }

    @Test
    public void theSkyNvrsNightVisionShowsOnlyTheModePicked() throws Exception {
        NvrSettingsActivity hub = open(NvrLiveViewTest.openFromHome("iot-sky-nvr-01", 1), R.id.view_title_layout_setting_icon);
        SkyNvrInfraredSettingActivity infrared = open(hub, R.id.view_setting_infrared);
        View night = infrared.findViewById(R.id.view_night_vision_mode);
        SignedIn.idleUntil(night::isEnabled);
        SkyNvrInfraredModeSettingActivity mode = open(infrared, R.id.view_night_vision_mode);   // the channel's mode 2: auto
        View auto = mode.findViewById(R.id.view_infrared_auto);
        View on = mode.findViewById(R.id.view_infrared_on_switch);
        assertTrue(auto.isSelected());
        on.performClick();
        JsonObject light = World.get().device("iot-sky-nvr-01-ch1").settings.getAsJsonObject("SK_SETTING_FILLLIGHT");
        SignedIn.idleUntil(() -> light.get("daynightmode").getAsInt() == 1);
        SignedIn.settled(mode);
        assertTrue(on.isSelected());
        assertFalse(auto.isSelected());   // the mode picked before is no longer marked
    }
}
