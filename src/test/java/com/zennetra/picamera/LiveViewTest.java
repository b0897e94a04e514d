package com.zennetra.picamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.ads.AdPosition;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.login.TokenData;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.login.SignedIn;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.CameraSyncTask;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.utils.RecordingFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.World;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The live view of one camera, opened the way the device list opens it (CameraActivity.startFromDeviceList):
 * the stream plays, and the control panel's rocker turns the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    static {
        // Before the Application is created: the app's HTTP client reads the setting when it starts.
        System.setProperty("picamera.cloud.url", standin.CloudServer.start());
    }

    /** A fresh world, and the account signed in as the app stores it after signing in. */
    @Before
    public void signedIn() {
        World.reset();
        JsonObject tokens = CloudServer.get().signIn(World.get().getAccount().phone, World.get().getAccount().password);
        TokenData data = new Gson().fromJson(tokens, TokenData.class);
        LoginBusiness2.getInstance().saveRefreshToken(new RefreshToken(data));
    }

    /** The sign-in lives in a singleton: it ends with the test. */
    @After
    public void signedOut() {
        LoginBusiness2.getInstance().clearToken();
        LoginBusiness.logout(null);
        // leaving the page stops its work (PTZ thread, the panel's polls)
        controller.pause().stop().destroy();
    }

    private static ActivityController<CameraActivity> controller;

    private static CameraActivity open(CameraInfo camera) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.startFromDeviceList(list, camera);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** The live view as the app reaches it: started with a stored session, the camera opened from Home's list. */
    private static CameraActivity openFromHome(String iotId) throws Exception {
        HomeActivity home = SignedIn.home();
        CameraNavigator.getInstance().navigateToCamera(home, App.getInstance().getSessionHolder().getCameraById(iotId));
        controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        return controller.get();
    }

    /** A camera as the device list gives it, with the product facts the list asks the cloud for. */
    private static CameraInfo listed(String iotId) {
        World.Device d = World.get().device(iotId);
        AliDeviceInfo info = new AliDeviceInfo();
        info.setIotId(d.iotId);
        info.setProductKey(d.productKey);
        info.setDeviceName(d.deviceName);
        info.setNickName(d.nickName);
        info.setNodeType(d.nodeType);
        info.setStatus(d.status);
        CameraInfo camera = new CameraInfo(info);
        App.getInstance().getSessionHolder().getCameras().add(camera);
        new CameraSyncTask(Collections.singletonList(camera)).run();
        return camera;
    }

    /** Lets the page's background requests (capacity, properties) come back. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, view.getWidth() / 2f + 15, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void onlineCameraPlaysAndRockerTurnsIt() throws Exception {
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        // A frame can be taken only while the stream plays.
        assertNotNull(activity.getCurrentFrame());

        View panel = activity.findViewById(R.id.view_sky_control_panel);
        RockerView rocker = panel.findViewById(R.id.view_rocker);
        rocker.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 160, 160);
        touch(rocker, MotionEvent.ACTION_DOWN);
        touch(rocker, MotionEvent.ACTION_UP);
        // The move goes out on the PTZ thread.
        for (int i = 0; i < 50 && location().get("x").getAsInt() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(location().get("x").getAsInt() > 0);
    }

    /** An offline camera of Home's list: no stream, the offline overlay instead, whose help link opens the offline help. */
    @Test
    public void offlineCameraShowsWhyAndItsHelp() throws Exception {
        camera().status = 3;
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        assertNull(activity.getCurrentFrame());
        View offline = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.sub_layout_offline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.findViewById(R.id.view_look_help).performClick();
        assertEquals(CameraOfflineHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A shut-down camera sends no stream: the shut-down overlay shows; power on wakes it and the page plays. */
    @Test
    public void sleepingCameraPowersOnAndPlays() throws Exception {
        camera().properties.addProperty("DeviceStatus", 2);
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        assertNull(activity.getCurrentFrame());
        View root = activity.findViewById(R.id.layout_portrait_presenter_root);
        View shutdown = root.findViewById(R.id.sub_layout_shutdown);
        assertEquals(View.VISIBLE, shutdown.getVisibility());
        shutdown.findViewById(R.id.view_start_up).performClick();
        // the camera pushes that it is on again: the page starts the stream without being reopened
        SignedIn.idleUntil(() -> activity.getCurrentFrame() != null);
        assertNotNull(activity.getCurrentFrame());
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.view_device_status).getVisibility());
    }

    /** The camera is shut down (its power service, from its timer or another phone) while the page plays: the stream stops and the shut-down overlay shows. */
    @Test
    public void cameraShutDownWhilePlayingShowsTheShutdown() throws Exception {
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        assertNotNull(activity.getCurrentFrame());
        standin.StandinCamera.invokeService(camera(), "{\"identifier\": \"PowerControl\", \"args\": {\"switch\": 0}}");
        View shutdown = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.sub_layout_shutdown);
        SignedIn.idleUntil(shutdown::isShown);
        assertTrue(shutdown.isShown());
        assertNull(activity.getCurrentFrame());
    }

    /** A recommendation the operator published for the live page shows over the camera's view. */
    @Test
    public void publishedRecommendationShowsOnTheLiveView() throws Exception {
        CloudServer.get().publishPageBanner(AdPosition.DetailRecommend.getName(), System.getProperty("picamera.cloud.url") + "files/recommend.png", 5);
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_camera_recommend).getVisibility());
    }

    @Test
    public void muteResolutionAndFullscreenOfThePlayingView() throws Exception {
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        // mute: the switch is kept for the next time
        boolean muted = activity.getMuteSetting().isEnabled();
        View mute = activity.findViewById(R.id.view_sound_mute);
        touch(mute, MotionEvent.ACTION_DOWN);
        touch(mute, MotionEvent.ACTION_UP);
        assertEquals(!muted, activity.getMuteSetting().isEnabled());

        // resolution: the camera's stream qualities are offered, the one chosen goes to the camera
        CameraResolutionView resolution = activity.findViewById(R.id.view_resolution);
        assertTrue(resolution.getResolutions().size() > 1);
        int before = quality();
        resolution.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (resolution.getResolutions().get(i).getId() != before) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                break;
            }
        }
        for (int i = 0; i < 50 && quality() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals(before, quality());

        // fullscreen: the screen turns and the landscape layer takes over
        touch(activity.findViewById(R.id.view_open_fullscreen), MotionEvent.ACTION_UP);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_landscape_presenter_root).getVisibility());
    }

    /** Turned to full screen while it plays, the landscape layer's snapshot button is usable. */
    @Test
    public void fullscreenOfThePlayingViewKeepsItsSnapshotUsable() throws Exception {
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        touch(activity.findViewById(R.id.view_open_fullscreen), MotionEvent.ACTION_UP);
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        View landscape = activity.findViewById(R.id.layout_landscape_presenter_root);
        assertTrue(landscape.findViewById(R.id.view_control_snap_picture).isEnabled());
    }

    /** The camera reports a digital zoom: the panel takes its zoom layout, and its keys zoom the camera in and out. */
    @Test
    public void zoomKeysZoomTheCamera() throws Exception {
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        View zoom = activity.findViewById(R.id.view_sky_control_panel).findViewById(R.id.view_zoom_doubling);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertTrue(zoom.isEnabled());
        touch(zoom.findViewById(R.id.view_zoom_in), MotionEvent.ACTION_DOWN);
        touch(zoom.findViewById(R.id.view_zoom_in), MotionEvent.ACTION_UP);
        for (int i = 0; i < 50 && digitalZoom() == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, digitalZoom());
        touch(zoom.findViewById(R.id.view_zoom_out), MotionEvent.ACTION_DOWN);
        touch(zoom.findViewById(R.id.view_zoom_out), MotionEvent.ACTION_UP);
        for (int i = 0; i < 50 && digitalZoom() == 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, digitalZoom());
    }

    private static int digitalZoom() {
        return camera().properties.getAsJsonObject("Zoom").get("Digital").getAsInt();
    }

    /** Push-to-talk: holding the talk button opens the talk to the camera; letting go ends it. */
    @Test
    public void holdingTheTalkButtonTalksToTheCamera() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        View speak = ((PortraitPhoneTalkLayout) activity.findViewById(R.id.view_open_speak_panel)).getSpeakingView();
        touch(speak, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper();
        assertEquals(SpeakerHelper.STATE_SPEAKING, activity.getSpeakerHelper().getState());
        assertTrue(activity.getSpeakerHelper().isSpeakPrepared());
        assertTrue(activity.isOnSpeakingMode());
        touch(speak, MotionEvent.ACTION_UP);
        assertEquals(SpeakerHelper.STATE_IDLE, activity.getSpeakerHelper().getState());
        assertFalse(activity.isOnSpeakingMode());
    }

    /** The fullscreen talk panel's voice call: the camera is asked to talk, the call's timer runs, hanging up ends both. */
    @Test
    public void voiceCallRunsItsTimerUntilHungUp() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        touch(activity.findViewById(R.id.view_open_fullscreen), MotionEvent.ACTION_UP);
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        View landscape = activity.findViewById(R.id.layout_landscape_presenter_root);
        landscape.findViewById(R.id.view_speaking_panel_opener).performClick();
        View call = landscape.findViewById(R.id.view_phonecall_mode);
        call.performClick();
        settle();
        assertTrue(camera().serviceLog.toString().contains("StartIpcVoiceCall"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView timer = landscape.findViewById(R.id.view_phonecall_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(DeviceUtils.formatDuration(4), timer.getText().toString());

        call.performClick();
        settle();
        assertTrue(camera().serviceLog.toString().contains("StopIpcVoiceCall"));
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals(SpeakerHelper.STATE_IDLE, activity.getSpeakerHelper().getState());
    }

    /** Favourite positions: add (with the frame as thumbnail), go to, make it the guard position, delete. */
    @Test
    public void favouritePositionsAreAddedVisitedGuardedAndDeleted() throws Exception {
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        View panel = activity.findViewById(R.id.view_sky_control_panel);
        panel.findViewById(R.id.view_camera_detail_tab_location).performClick();
        RecyclerView list = panel.findViewById(R.id.view_favorite_location_list);
        int before = list.getAdapter().getItemCount();
        item(list, before - 1).performClick();   // the add cell
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(before + 1, list.getAdapter().getItemCount());
        JsonObject added = cruisePath().get(cruisePath().size() - 1).getAsJsonObject();
        File thumbnail = new File(PresetImageStore.getFileName(camera().iotId, added.get("X").getAsInt(), added.get("Y").getAsInt()));
        for (int i = 0; i < 50 && !thumbnail.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(thumbnail.exists());

        // go to it after the rocker moved the camera away
        camera().properties.add("PTZLocation", new Gson().fromJson("{\"x\":40,\"y\":7}", JsonObject.class));
        item(list, before - 1).performClick();
        settle();
        assertEquals(added.get("X").getAsInt(), location().get("x").getAsInt());

        // a long press makes it the guard position
        item(list, before - 1).performLongClick();
        confirm(activity, "guardPositionDialog");
        assertEquals(1, camera().properties.getAsJsonObject("GuardPosition").get("Enabled").getAsInt());

        // edit, delete: the position, its guard and its thumbnail go
        panel.findViewById(R.id.view_edit_favorites).performClick();
        item(list, before - 1).findViewById(R.id.live_favorite_delete).performClick();
        confirm(activity, "preset_delete");
        assertEquals(before, list.getAdapter().getItemCount());
        assertEquals(before - 1, cruisePath().size());
        assertEquals(0, camera().properties.getAsJsonObject("GuardPosition").get("Enabled").getAsInt());
        assertFalse(thumbnail.exists());
    }

    /** The panel's common switches change the camera's settings; cruise starts it cruising. */
    @Test
    public void panelSwitchesAndCruiseReachTheCamera() throws Exception {
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        View panel = activity.findViewById(R.id.view_sky_control_panel);
        panel.findViewById(R.id.view_camera_detail_tab_common).performClick();
        int motion = camera().properties.getAsJsonObject("MotionDetect").get("enable").getAsInt();
        int area = camera().properties.getAsJsonObject("VGRectDetect").get("enable").getAsInt();
        int cross = camera().properties.getAsJsonObject("VGLineDetect").get("enable").getAsInt();
        panel.findViewById(R.id.view_entry_track_detect).performClick();
        panel.findViewById(R.id.view_entry_detect_area).performClick();
        panel.findViewById(R.id.view_entry_detect_cross).performClick();
        panel.findViewById(R.id.view_entry_cruise).performClick();
        settle();
        assertEquals(1 - motion, camera().properties.getAsJsonObject("MotionDetect").get("enable").getAsInt());
        assertEquals(1 - area, camera().properties.getAsJsonObject("VGRectDetect").get("enable").getAsInt());
        assertEquals(1 - cross, camera().properties.getAsJsonObject("VGLineDetect").get("enable").getAsInt());
        assertTrue(camera().serviceLog.toString().contains("StartCruise"));
    }

    /** Calibrate: the camera is asked to calibrate its PTZ and comes back to its origin. */
    @Test
    public void calibrateSendsTheCameraToItsOrigin() throws Exception {
        camera().properties.add("PTZLocation", new Gson().fromJson("{\"x\":40,\"y\":7}", JsonObject.class));
        CameraActivity activity = openFromHome("iot-sky-ipc-01");
        activity.findViewById(R.id.view_sky_control_panel).findViewById(R.id.view_ptz_calibrate).performClick();
        SignedIn.idleUntil(() -> camera().serviceLog.toString().contains("PTZCalibrate"));
        assertTrue(camera().serviceLog.toString().contains("PTZCalibrate"));
        assertEquals(0, location().get("x").getAsInt());
    }

    /** The JCO camera's panel shows its motion detection as the camera has it; the switch sets the camera's JCP configuration. */
    @Test
    public void jcoPanelSwitchesMotionDetection() throws Exception {
        JsonObject md = World.get().device("iot-jco-ipc-01").jcp.getAsJsonObject("mdmbcfg");
        md.addProperty("enable", "1");
        CameraActivity activity = openFromHome("iot-jco-ipc-01");
        View motion = activity.findViewById(R.id.view_jco_control_panel).findViewById(R.id.view_entry_track_detect);
        assertTrue(motion.isSelected());
        motion.performClick();
        settle();
        assertEquals("0", md.get("enable").getAsString());
    }

    /** The JCO panel's favourite add: the camera is given a free preset number and the position is listed. */
    @Test
    public void jcoPanelAddsAFavouritePosition() throws Exception {
        CameraActivity activity = openFromHome("iot-jco-ipc-01");
        View panel = activity.findViewById(R.id.view_jco_control_panel);
        panel.findViewById(R.id.view_camera_detail_tab_location).performClick();
        RecyclerView list = panel.findViewById(R.id.view_favorite_location_list);
        int before = list.getAdapter().getItemCount();
        item(list, before - 1).performClick();   // the add cell
        SignedIn.idleUntil(() -> list.getAdapter().getItemCount() > before);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertTrue(World.get().device("iot-jco-ipc-01").serviceLog.toString().contains("pelcod20ctrl -type 2 -cmd 1"));
    }

    /** A snapshot of the playing view is saved as a picture in the phone's media folder, and the gallery shows it. */
    @Test
    public void snapshotIsSavedInTheMediaFolder() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        File dir = new File(new RecordingFileManager(activity).getMediaDirName());
        int before = pictures(dir);
        Set<Thread> waiting = captureThreadsWaiting();
        activity.findViewById(R.id.view_control_snap_picture).performClick();
        // the shrinking preview's surface comes up (the platform's doing) once the capture thread waits for it
        SignedIn.idleUntil(() -> !waiting.containsAll(captureThreadsWaiting()));
        TextureView preview = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_snap_picture_animation);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        SignedIn.idleUntil(() -> pictures(dir) != before);
        assertEquals(before + 1, pictures(dir));

        // the gallery (the settings tab's album) lists the picture, and a tap shows it
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ListView list = gallery.findViewById(R.id.live_gallery_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(".jpg"));
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.live_gallery_detail).getVisibility());
    }

    /** A recording of the playing view is saved in the media folder named by camera, time and length, and the gallery lists and plays it. */
    @Test
    public void recordingIsSavedNamedByItsLengthAndListedInTheGallery() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = open(listed("iot-sky-ipc-01"));
        View record = activity.findViewById(R.id.view_control_phone_video_record);
        record.performClick();
        Thread.sleep(1200);   // clips of a second or less are dropped
        record.performClick();
        String[] saved = new File(new RecordingFileManager(activity).getMediaDirName()).list((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("Living room_\\d{2}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}_\\d{4,}\\.mp4"));

        ListView gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.live_gallery_list);
        assertEquals(saved[0], gallery.getAdapter().getItem(0));
        // a tap plays the recording
        gallery.performItemClick(null, 0, 0);
        SignedIn.idleUntil(() -> ((IjkVideoView) gallery.getRootView().findViewById(R.id.live_gallery_video)).isPlaying());
        assertTrue(((IjkVideoView) gallery.getRootView().findViewById(R.id.live_gallery_video)).isPlaying());
    }

    /** A recording playing in the gallery pauses while the gallery is left and plays on when it is back. */
    @Test
    public void theGalleryPausesARecordingWhileLeftAndPlaysItOnReturn() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = open(listed("iot-sky-ipc-01")).findViewById(R.id.view_control_phone_video_record);
        record.performClick();
        Thread.sleep(1200);
        record.performClick();

        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        ((ListView) gallery.get().findViewById(R.id.live_gallery_list)).performItemClick(null, 0, 0);
        IjkVideoView video = gallery.get().findViewById(R.id.live_gallery_video);
        SignedIn.idleUntil(video::isPlaying);
        gallery.pause().stop();
        assertFalse(video.isPlaying());
        gallery.start().resume();
        assertTrue(video.isPlaying());
    }

    private static Set<Thread> captureThreadsWaiting() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "CapturePictureTask".equals(t.getName()) && t.getState() == Thread.State.WAITING)
                .collect(Collectors.toSet());
    }

    private static int pictures(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        return names == null ? 0 : names.length;
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the confirming button of the dialog shown under tag, and lets the camera answer. */
    private static void confirm(CameraActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.view_right).performClick();
        settle();
    }

    private static World.Device camera() {
        return World.get().device("iot-sky-ipc-01");
    }

    private static com.google.gson.JsonArray cruisePath() {
        com.google.gson.JsonElement path = camera().properties.get("CruisePath");
        return path == null ? new com.google.gson.JsonArray() : path.getAsJsonArray();
    }

    private static int quality() {
        return World.get().device("iot-sky-ipc-01").properties.get("StreamVideoQuality").getAsInt();
    }

    private static JsonObject location() {
        JsonObject p = World.get().device("iot-sky-ipc-01").properties;
        return p.has("PTZLocation") ? p.getAsJsonObject("PTZLocation") : zero();
    }

    private static JsonObject zero() {
        JsonObject o = new JsonObject();
        o.addProperty("x", 0);
        return o;
    }
}
