package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.pvr.binocular.BinocularPVRActivity;
import com.zennetra.picamera.pvr.binocular.BinocularPVRController;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.login.TokenData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.World;

/**
 * The SD-card playback and cloud video screens as the live view opens them, against the stand-in
 * camera's card, the cloud's recordings and the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackScreensTest {
    private static final String CAMERA = "iot-sky-ipc-01";

    /** The default zone before the test, put back after it. */
    private TimeZone zone;

    @Before
    public void signIn() {
        // the stand-ins date the alarms and cloud recordings from now: on a whole-hour zone where it is
        // about midday, today holds an alarm and recordings at any hour, and the card's day stays one day
        zone = TimeZone.getDefault();
        long hours = Math.round((TimeUnit.HOURS.toMillis(12) - System.currentTimeMillis() % TimeUnit.DAYS.toMillis(1))
                / (double) TimeUnit.HOURS.toMillis(1));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(java.util.Locale.ROOT, "GMT%+03d:00", hours)));
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        World.reset();
        // the cloud account (messages, cloud records) and the IoT session (the camera)
        TokenData tokens = new Gson().fromJson(CloudServer.get().signIn(World.get().getAccount().phone,
                World.get().getAccount().password), TokenData.class);
        LoginBusiness2.getInstance().saveRefreshToken(new RefreshToken(tokens));
        LoginBusiness.authCodeLogin(World.get().getAccount().authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }
        });
    }

    @After
    public void signOut() {
        // later tests start without a session
        LoginBusiness2.getInstance().clearToken();
        LoginBusiness.logout(null);
        System.clearProperty(ApiClient.CLOUD_URL_PROPERTY);
        TimeZone.setDefault(zone);
    }

    /** The world's camera as the device list hands it to the session. */
    private static CameraInfo camera(String iotId) {
        World.Device d = World.get().device(iotId);
        AliDeviceInfo info = new AliDeviceInfo();
        info.setIotId(d.iotId);
        info.setProductKey(d.productKey);
        info.setDeviceName(d.deviceName);
        info.setNickName(d.nickName);
        info.setNodeType(d.nodeType);
        info.setStatus(d.status);
        info.setTimeZoneId(TimeZone.getDefault().getID());
        CameraInfo camera = new CameraInfo(info);
        DeviceProductInfo product = new DeviceProductInfo();
        product.setProductKey(d.productKey);
        product.setDeviceType(d.deviceType);
        product.setManufacturerCode(d.manufacturerCode);
        product.setProductType(d.productType);
        camera.setProductInfo(product);
        DeviceProtocol protocol = DeviceProtocol.createDefault();
        protocol.setProtocol(d.protocol);
        camera.setNvrSettings(protocol);
        App.getInstance().getSessionHolder().getCameras().add(camera);
        return camera;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen a tap in another screen (here a plain one) started. */
    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The live view of a camera of Home's list. */
    private static <T extends Activity> T liveView(HomeActivity home, String iotId, Class<T> liveScreen) {
        CameraNavigator.getInstance().navigateToCamera(home, App.getInstance().getSessionHolder().getCameraById(iotId));
        return Robolectric.buildActivity(liveScreen, started(home)).setup().get();
    }

    /** The live view of a camera of Home's list, whose playback entry is tapped: the screen it opens. */
    private static Intent playbackFromTheLiveView(String iotId, Class<? extends Activity> liveScreen) throws Exception {
        Activity live = liveView(SignedIn.home(), iotId, liveScreen);
        live.findViewById(R.id.view_control_open_pvr).performClick();
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        return started(live);
    }

    @Test
    public void sdCardPlaybackListsTheDayAndPlaysItsFirstRecording() throws Exception {
        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, playbackFromTheLiveView(CAMERA, CameraActivity.class)).setup().get();
        PvrPlayerHelper player = activity.getPlayerHelper();
        // today's alarm (an hour ago) is listed under the player
        RecyclerView messages = activity.findViewById(R.id.view_message_list);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);

        // back to the day with recordings with the date picker's back arrow, as a user does
        long first = World.get().device(CAMERA).records.get(0).getAsJsonObject().get("BeginTime").getAsLong() * 1000;
        String day = player.formatDayTime(first);
        ViewGroup datePicker = activity.findViewById(R.id.view_date);
        assertFalse(datePicker.getChildAt(2).isEnabled());   // no day after today
        for (int i = 0; i < 60 && !day.equals(player.getSource()); i++) {
            datePicker.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(datePicker.getChildAt(2).isEnabled());
        waitFor(player::isPlaying);
        List<TimeItem> items = activity.getTimeItems(day);
        assertEquals(6, items.size());
        assertEquals(first, player.getCurrentRecord().getStartTime());

        // dragging the ruler 11 minutes on lands in the second recording, which plays from there
        PVRTimeRulerView ruler = activity.getSeekController().getTimeRulerView();
        float x = ruler.getWidth() / 2f;
        float px = ruler.timeLengthToPixels(11 * 60_000L);
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - px, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x - px, 10, 0));
        long second = items.get(1).getStartTime();
        waitFor(() -> player.getCurrentRecord() != null && player.getCurrentRecord().getStartTime() == second);
        assertTrue(player.getCurrentPosition() >= second && player.getCurrentPosition() < items.get(1).getEndTime());

        // the speed row offers 1/8X to 16X; the one chosen is the player's speed
        waitFor(player::isVideoImageLoaded);
        ViewGroup speeds = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_video_speed_options)).getChildAt(0);
        assertEquals(8, speeds.getChildCount());
        assertEquals("4X", ((TextView) speeds.getChildAt(5)).getText().toString());
        speeds.getChildAt(5).performClick();
        assertEquals(4.0f, player.getSpeed(), 0.0001f);
    }

    /** The calendar marks the days the card has recordings on: picking one plays that day, a day without any is refused. */
    @Test
    public void calendarPlaysADayWithRecordings() throws Exception {
        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, playbackFromTheLiveView(CAMERA, CameraActivity.class)).setup().get();
        PvrPlayerHelper player = activity.getPlayerHelper();
        long first = World.get().device(CAMERA).records.get(0).getAsJsonObject().get("BeginTime").getAsLong() * 1000;
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(first);
        int y = day.get(java.util.Calendar.YEAR), m = day.get(java.util.Calendar.MONTH) + 1, d = day.get(java.util.Calendar.DAY_OF_MONTH);
        activity.findViewById(R.id.view_open_calendar).performClick();
        CalendarView calendar = (CalendarView) ((ViewGroup) activity.findViewById(R.id.layout_calendar)).getChildAt(0);
        // the month of the recordings is shown (its flags are asked for)
        calendar.scrollToCalendar(y, m, 1, false, true);
        waitFor(() -> activity.isMonthLoaded(String.format(java.util.Locale.UK, "%04d%02d", y, m)));

        calendar.performDayClick(y, m, d == 1 ? 2 : d - 1);
        assertEquals(activity.getString(R.string.the_day_no_found_data), ShadowToast.getTextOfLatestToast());
        calendar.performDayClick(y, m, d);
        waitFor(() -> player.formatDayTime(first).equals(player.getSource()) && player.isPlaying());
        assertEquals(first, player.getCurrentRecord().getStartTime());
    }

    /** A recording of the card's playback is saved in the phone's media folder, named by the camera, time and length. */
    @Test
    public void sdCardPlaybackRecordsToThePhone() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, playbackFromTheLiveView(CAMERA, CameraActivity.class)).setup().get();
        PvrPlayerHelper player = activity.getPlayerHelper();
        ViewGroup datePicker = activity.findViewById(R.id.view_date);
        long first = World.get().device(CAMERA).records.get(0).getAsJsonObject().get("BeginTime").getAsLong() * 1000;
        for (int i = 0; i < 60 && !player.formatDayTime(first).equals(player.getSource()); i++) {
            datePicker.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(player::isPlaying);
        View record = activity.findViewById(R.id.view_control_phone_video_record);
        record.performClick();
        assertTrue(player.isStreamRecording());
        Thread.sleep(1200);   // clips of a second or less are dropped
        record.performClick();
        String[] saved = new java.io.File(new com.zennetra.picamera.utils.RecordingFileManager(activity).getMediaDirName())
                .list((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("Living room_\\d{2}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}_\\d{4,}\\.mp4"));
    }

    /** A recommendation the operator published for playback shows over the SD-card playback. */
    @Test
    public void publishedRecommendationShowsOnThePlayback() throws Exception {
        CloudServer.get().publishPageBanner(com.zennetra.picamera.ads.AdPosition.PlaybackRecommend.getName(),
                System.getProperty(ApiClient.CLOUD_URL_PROPERTY) + "files/recommend.png", 5);
        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, playbackFromTheLiveView(CAMERA, CameraActivity.class)).setup().get();
        View banner = activity.findViewById(R.id.view_camera_recommend);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    /** Two fingers spread on the ruler zoom it in: a span of time takes more of its width. */
    @Test
    public void pinchingTheRulerZoomsIt() throws Exception {
        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, playbackFromTheLiveView(CAMERA, CameraActivity.class)).setup().get();
        PVRTimeRulerView ruler = activity.getSeekController().getTimeRulerView();
        int before = ruler.timeLengthToPixels(300_000);
        float mid = ruler.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mid - 20, 10, 0));
        ruler.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mid - 20, mid + 20));
        for (int i = 1; i <= 10; i++) {
            ruler.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, mid - 20 - 20 * i, mid + 20 + 20 * i));
        }
        ruler.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mid - 220, mid + 220));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mid - 220, 10, 0));
        assertTrue(ruler.timeLengthToPixels(300_000) > before);
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static MotionEvent pinch(long t, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].y = 10;
        }
        at[0].x = x0;
        at[1].x = x1;
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The live view's cloud entry: unpaid storage is offered the service; paid storage opens cloud video with the day's recordings. */
    @Test
    public void cloudVideoOpensFromTheLiveViewOnlyWithPaidStorage() throws Exception {
        HomeActivity home = SignedIn.home();
        CameraActivity unpaid = liveView(home, CAMERA, CameraActivity.class);
        unpaid.findViewById(R.id.view_control_open_cloud_video).performClick();
        waitFor(() -> unpaid.getSupportFragmentManager().findFragmentByTag("no_cloud_storage_fragment") != null);
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        CloudServer.get().setPaid(CAMERA, true);
        CameraActivity live = liveView(home, CAMERA, CameraActivity.class);
        live.findViewById(R.id.view_control_open_cloud_video).performClick();
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        CloudVideoActivity paid = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get();
        String today = paid.getCurrentDateText();
        waitFor(() -> paid.isMonthLoaded(today.substring(0, 6)) && paid.isDayVideosLoaded(today));
        assertTrue(paid.getVideoDays().length > 0);
        waitFor(() -> paid.getDayVideos(today).size() > 0 && paid.getPendingPlayItem() == null);

        // the camera has a card: the SD-card entry switches to its playback
        paid.findViewById(R.id.view_control_open_pvr_video).performClick();
        assertEquals(PVRActivity.class.getName(), started(paid).getComponent().getClassName());
        assertTrue(paid.isFinishing());
    }

    /** Without a card in the camera, cloud video's SD-card entry says so and stays. */
    @Test
    public void cloudVideoWithoutACardKeepsToTheCloud() throws Exception {
        HomeActivity home = SignedIn.home();
        World.get().device(CAMERA).properties.addProperty("StorageStatus", 0);
        CloudServer.get().setPaid(CAMERA, true);
        CameraActivity live = liveView(home, CAMERA, CameraActivity.class);
        live.findViewById(R.id.view_control_open_cloud_video).performClick();
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        CloudVideoActivity cloud = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get();
        waitFor(() -> cloud.isDayVideosLoaded(cloud.getCurrentDateText()));
        cloud.findViewById(R.id.view_control_open_pvr_video).performClick();
        waitFor(() -> cloud.getSupportFragmentManager().findFragmentByTag("not_plugin_fragment") != null);
        assertNull(shadowOf(cloud).getNextStartedActivity());
        assertFalse(cloud.isFinishing());
    }

    /** At the end of a cloud recording the next one of the day plays after the countdown. */
    @Test
    public void cloudVideoPlaysTheNextRecordingAfterTheCountdown() throws Exception {
        CloudServer.get().setPaid(CAMERA, true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.start(live, camera(CAMERA));
        CloudVideoActivity activity = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get();
        String today = activity.getCurrentDateText();
        waitFor(() -> activity.isDayVideosLoaded(today) && activity.getPendingPlayItem() == null);
        List<CloudRecordFileItem> day = activity.getDayVideos(today);
        assertTrue(day.size() > 1);
        CloudRecordFileItem first = activity.getPlayerHelper().getCurrentRecord();
        int index = day.indexOf(first);
        assertTrue(index >= 0 && index < day.size() - 1);

        // the recording plays to its end, then the 3 s countdown runs and the next one starts
        for (long s = 0; s < 1200 && activity.getPlayerHelper().getCurrentRecord() == first; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(day.get(index + 1), activity.getPlayerHelper().getCurrentRecord());
    }

    /** Cloud video's back arrow turns it to the day before, whose recordings are then listed. */
    @Test
    public void cloudVideoDateArrowTurnsToTheDayBefore() throws Exception {
        CloudServer.get().setPaid(CAMERA, true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.start(live, camera(CAMERA));
        CloudVideoActivity activity = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get();
        String today = activity.getCurrentDateText();
        waitFor(() -> activity.isDayVideosLoaded(today) && activity.getPendingPlayItem() == null);

        ViewGroup datePicker = activity.findViewById(R.id.view_date);
        datePicker.getChildAt(0).performClick();
        String dayBefore = activity.getPlayerHelper().formatDate(activity.getPlayerHelper().parseDate(today) - TimeUnit.HOURS.toMillis(12));
        assertEquals(dayBefore, activity.getPlayerHelper().getSource());
        assertEquals(dayBefore, activity.getCurrentDateText());
        waitFor(() -> activity.isDayVideosLoaded(dayBefore));
        assertFalse(activity.getDayVideos(dayBefore).isEmpty());
    }

    /** A speed chosen from the speed row while the recording shows is the player's speed. */
    @Test
    public void cloudVideoPlaysAtTheChosenSpeed() throws Exception {
        CloudServer.get().setPaid(CAMERA, true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.start(live, camera(CAMERA));
        CloudVideoActivity activity = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get();
        waitFor(() -> activity.getPlayerHelper().isVideoImageLoadComplete());
        View speed2x = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_video_speed_options)).getChildAt(0)).getChildAt(4);
        assertEquals("2X", ((TextView) speed2x).getText().toString());
        speed2x.performClick();
        assertEquals(2.0f, activity.getPlayerHelper().getPlaybackSpeed(), 0.0001f);
    }

    /** A message tapped in cloud video's list is read at the cloud too: opened again, the screen lists it read. */
    @Test
    public void cloudVideoTappedMessageIsReadWhenOpenedAgain() throws Exception {
        CloudServer.get().setPaid(CAMERA, true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CameraInfo camera = camera(CAMERA);
        RecyclerView[] list = new RecyclerView[1];
        for (int i = 0; i < 2; i++) {
            if (i == 1) {   // the first screen's message is tapped, then the screen is opened again
                list[0].measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                list[0].layout(0, 0, 320, 400);
                list[0].getChildAt(0).performClick();
            }
            CloudVideoActivity.start(live, camera);
            list[0] = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup().get().findViewById(R.id.view_message_list);
            waitFor(() -> list[0].getAdapter().getItemCount() == 1);
            assertEquals(i, ((PVRMessageAdapter) list[0].getAdapter()).getMessageAt(0).getReadStatus());
        }
    }

    /** The fullscreen button turns cloud video to its landscape layer over the player, and back. */
    @Test
    public void cloudVideoTurnsToItsLandscapeLayerAndBack() throws Exception {
        CloudServer.get().setPaid(CAMERA, true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.start(live, camera(CAMERA));
        ActivityController<CloudVideoActivity> controller = Robolectric.buildActivity(CloudVideoActivity.class, started(live)).setup();
        CloudVideoActivity activity = controller.get();
        String today = activity.getCurrentDateText();
        waitFor(() -> activity.isDayVideosLoaded(today) && activity.getPendingPlayItem() == null);

        View fullscreen = activity.findViewById(R.id.view_open_fullscreen);
        long t = SystemClock.uptimeMillis();
        fullscreen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        fullscreen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        View landscape = activity.findViewById(R.id.layout_landscape_presenter_root);
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_portrait_presenter_root).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.getPlayerView().getLayoutParams().height);

        // back: portrait again
        activity.onBackPressed();
        Configuration upright = new Configuration(turned);
        upright.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(upright);
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_portrait_presenter_root).getVisibility());
    }

    @Test
    public void twoLensPlaybackPlaysTheLenses() throws Exception {
        BinocularPVRActivity activity = Robolectric.buildActivity(BinocularPVRActivity.class,
                playbackFromTheLiveView("iot-two-lens-01", BinocularCameraActivity.class)).setup().get();
        // the players play the camera (a lens of it once the session knows its lenses)
        assertTrue(activity.getCurrentPlayer().getCameraInfo().getIotId().startsWith("iot-two-lens-01"));
        assertEquals(activity.getCurrentPlayer().getPlayerView(), activity.getPlayerViews()[0]);
    }

    /** Gives each lens's card a recording from an hour ago to an hour ahead. */
    private static void recordAroundNow(String... lenses) {
        long now = System.currentTimeMillis() / 1000;
        for (String lens : lenses) {
            World.get().device(lens).records.add(JsonParser.parseString("{\"FileName\": \"rec.mp4\", \"BeginTime\": "
                    + (now - 3600) + ", \"EndTime\": " + (now + 3600) + ", \"Size\": 1048576, \"Type\": 0}"));
        }
    }

    /** In portrait the two-lens playback's play entry stops the lenses, and a second tap plays them again. */
    @Test
    public void twoLensPlaybackPlayEntryStopsAndPlaysAgain() throws Exception {
        recordAroundNow("iot-two-lens-01-c1", "iot-two-lens-01-c2");
        BinocularPVRActivity activity = Robolectric.buildActivity(BinocularPVRActivity.class,
                playbackFromTheLiveView("iot-two-lens-01", BinocularCameraActivity.class)).setup().get();
        waitFor(activity::isPlaying);
        View play = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_control_player_start);
        play.performClick();
        assertFalse(activity.isPlaying());
        play.performClick();
        waitFor(activity::isPlaying);
    }

    /** In landscape the two-lens player's start button stops the lenses, and a second tap plays them again. */
    @Test
    public void twoLensPlaybackStartButtonStopsAndPlaysAgain() throws Exception {
        recordAroundNow("iot-two-lens-01-c1", "iot-two-lens-01-c2");
        Intent playback = playbackFromTheLiveView("iot-two-lens-01", BinocularCameraActivity.class);
        RuntimeEnvironment.setQualifiers("+land");   // the player's own start button is a landscape control
        BinocularPVRActivity activity = Robolectric.buildActivity(BinocularPVRActivity.class, playback).setup().get();
        waitFor(activity::isPlaying);
        View start = activity.getPlayerViews()[0].findViewById(R.id.view_control_player_start);
        touch(start);
        assertFalse(activity.isPlaying());
        touch(start);
        waitFor(activity::isPlaying);
    }

    /** A seek controller made from a lens's player and the screen reaches the ruler and that lens's presenter. */
    @Test
    public void twoLensSeekControllerOfAPlayerSeeks() throws Exception {
        BinocularPVRActivity activity = Robolectric.buildActivity(BinocularPVRActivity.class,
                playbackFromTheLiveView("iot-two-lens-01", BinocularCameraActivity.class)).setup().get();
        BinocularPVRController controller = new BinocularPVRController(activity.getCurrentPvrManager(), activity);
        long now = System.currentTimeMillis();
        controller.updateRulerTime(now);
        controller.setPendingDate(activity.getCurrentPvrManager().formatDayTime(now));
        controller.onSeekNotReady();
        controller.restoreState();
    }

    /** A two-lens camera of which the session knows one lens: its playback opens with that lens first. */
    @Test
    public void twoLensPlaybackWithOneKnownLensOpensOnIt() throws Exception {
        SignedIn.home();
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01");
        waitFor(() -> camera.getChildCameras() != null && camera.getChildCameras().size() == 2);
        camera.getChildCameras().removeAt(1);
        BinocularPVRActivity activity = Robolectric.buildActivity(BinocularPVRActivity.class,
                new Intent().putExtra("extra_iot_id", "iot-two-lens-01")).setup().get();
        assertEquals(camera.getChildCameras().valueAt(0), activity.getCurrentPlayer().getCameraInfo());
    }

    /** The SD-card playback's cloud entry opens cloud video only for paid cloud storage. */
    @Test
    public void sdCardPlaybackOpensCloudVideoOnlyWithPaidStorage() throws Exception {
        CameraInfo camera = camera(CAMERA);
        PVRActivity unpaid = Robolectric.buildActivity(PVRActivity.class,
                new Intent().putExtra("extra_iot_id", CAMERA)).setup().get();
        unpaid.findViewById(R.id.view_control_open_cloud_video).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(unpaid).getNextStartedActivity();
        assertTrue(next == null || !CloudVideoActivity.class.getName().equals(next.getComponent().getClassName()));

        CloudServer.get().setPaid(CAMERA, true);
        App.getInstance().getSessionHolder().getCameras().remove(camera);
        camera(CAMERA);
        PVRActivity paid = Robolectric.buildActivity(PVRActivity.class,
                new Intent().putExtra("extra_iot_id", CAMERA)).setup().get();
        paid.findViewById(R.id.view_control_open_cloud_video).performClick();
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
        assertEquals(CloudVideoActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    /** Left while its cloud entry looks the storage plan up, the SD-card playback shows no loading view when it comes back. */
    @Test
    public void sdCardPlaybackDropsTheCloudEntrysLoadingWhenItComesBack() throws Exception {
        camera(CAMERA);
        CloudServer.get().setPaid(CAMERA, true);
        ActivityController<PVRActivity> controller = Robolectric.buildActivity(PVRActivity.class,
                new Intent().putExtra("extra_iot_id", CAMERA)).setup();
        PVRActivity activity = controller.get();
        View loading = activity.findViewById(R.id.view_loading);
        activity.findViewById(R.id.view_control_open_cloud_video).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        controller.pause();
        waitFor(() -> activity.getCloudVipInfo() != null);
        controller.resume();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
