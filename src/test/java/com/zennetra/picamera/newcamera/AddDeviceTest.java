package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.newcamera.wireless.AcousticSendActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.newcamera.wireless.ResetDeviceActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.utils.DeviceInfoRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.net.ServerSocket;
import java.time.Duration;

import standin.CloudServer;
import standin.World;

/** Adding a device: the camera's code, the Wi-Fi form, the QR code it reads, then it is found on the LAN, bound and named. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    private static Activity next(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Before
    public void freshWorld() {
        World.reset();
    }

    /** The scan screen, opened as Home's add buttons open it, with the permissions the Wi-Fi form asks granted. */
    private static Activity scanScreen() throws Exception {
        Start.storeSession();
        grantLocation();
        return Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    /** From the scan screen to the Wi-Fi form of the camera with this code (the world's product facts). */
    private static Activity wifiForm(Activity screen, String productKey, String deviceName) throws Exception {
        ((EditText) screen.findViewById(R.id.homeui_scan_code))
                .setText("{\"pk\":\"" + productKey + "\",\"dn\":\"" + deviceName + "\"}");
        screen.findViewById(R.id.homeui_scan_next).performClick();
        screen = next(screen);
        screen.findViewById(R.id.view_next_step).performClick();
        return next(screen);
    }

    /** The Wi-Fi form filled in: the screen with the QR code the camera reads. */
    private static Activity qrScreen(Activity scan, String productKey, String deviceName) throws Exception {
        Activity screen = wifiForm(scan, productKey, deviceName);
        ((EditText) screen.findViewById(R.id.view_input_wifi)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.view_input_password)).setText("secret123");
        screen.findViewById(R.id.view_confirm).performClick();
        return next(screen);
    }

    /** From Home's add button: the camera reads the Wi-Fi from the QR code, is bound, named, and listed on Home under its name. */
    @Test
    public void scannedCameraIsSetUpBoundNamedAndListed() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        ActivityController<HomeActivity> home = SignedIn.homeController();
        grantLocation();
        home.get().findViewById(R.id.add_device_button).performClick();
        Activity qr = qrScreen(next(home.get()), camera.productKey, camera.deviceName);
        File code = new File(qr.getCacheDir(), "qrCode/wifi.jpeg");
        SignedIn.idleUntil(() -> code.length() > 0);
        assertTrue(code.length() > 0);

        Activity named = next(qr);
        assertEquals(NamedDeviceActivity.class, named.getClass());
        assertEquals(camera.iotId, named.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        assertEquals(World.get().getAccount().userId, camera.owner);
        ((EditText) named.findViewById(R.id.view_device_name)).setText("Garage");
        named.findViewById(R.id.view_complete).performClick();
        SignedIn.idleUntil(named::isFinishing);
        assertTrue(named.isFinishing());

        // back on Home, which loads its list again
        home.pause().stop().restart().resume();
        RecyclerView list = home.get().findViewById(R.id.layout_vertical_view);
        CameraInfo[] listed = new CameraInfo[1];
        SignedIn.idleUntil(() -> (listed[0] = listed(list, camera.iotId)) != null);
        assertNotNull(listed[0]);
        assertEquals("Garage", listed[0].getDisplayName());
    }

    private static CameraInfo listed(RecyclerView list, String iotId) {
        for (CameraInfo c : ((CameraListAdapter) list.getAdapter()).getDeviceList()) {
            if (iotId.equals(c.getIotId())) {
                return c;
            }
        }
        return null;
    }

    /** From Home's add button: a sound-wave camera, not yet on the network, hears the Wi-Fi, joins it and is bound by its time window. */
    @Test
    public void aSoundWaveCameraHearsTheWifiAndIsBound() throws Exception {
        // a product set up by sound wave; another camera of it (the app keeps the setup details by camera)
        World.Device camera = World.get().device("iot-new-cam-01");
        camera.deviceName = "SKYIPC0003";
        camera.status = 3;
        for (World.Device d : World.get().getDevices()) {
            if (camera.productKey.equals(d.productKey)) {
                d.networkConfigMode = "SoundWave";
            }
        }
        HomeActivity home = SignedIn.home();
        grantLocation();
        home.findViewById(R.id.add_device_button).performClick();
        Activity form = wifiForm(next(home), camera.productKey, camera.deviceName);
        ((EditText) form.findViewById(R.id.view_input_wifi)).setText("Birch House");
        ((EditText) form.findViewById(R.id.view_input_password)).setText("otter-77");
        form.findViewById(R.id.view_confirm).performClick();
        Activity sound = next(form);
        assertEquals(AcousticSendActivity.class, sound.getClass());
        TextView button = sound.findViewById(R.id.view_button);
        button.performClick();
        SignedIn.idleUntil(() -> sound.getString(R.string.next_step).contentEquals(button.getText()));
        assertEquals(sound.getString(R.string.next_step), button.getText().toString());
        // the camera heard the tones and is on the network: the countdown binds it
        camera.status = 1;
        button.performClick();
        Activity named = next(sound);
        assertEquals(NamedDeviceActivity.class, named.getClass());
        assertEquals(World.get().getAccount().userId, camera.owner);
    }

    @Test
    public void aCameraBoundElsewhereFailsWithItsOwnersMaskedPhone() throws Exception {
        World.Device camera = World.get().device("iot-other-cam-01");
        Activity qr = qrScreen(scanScreen(), camera.productKey, camera.deviceName);
        // the camera read the code: the countdown polls the bind, which the cloud refuses (2064)
        qr.findViewById(R.id.view_button).performClick();
        Activity failed = next(qr);
        assertEquals(BindFailedActivity.class, failed.getClass());
        TextView result = failed.findViewById(R.id.view_bind_result);
        SignedIn.idleUntil(() -> result.getText().length() > 0);
        assertTrue(result.getText().toString(), result.getText().toString().contains("139****5678"));
        assertEquals("u2002", camera.owner);
    }

    @Test
    public void aCameraNeverFoundEndsOnTheTimeoutScreen() throws Exception {
        Activity qr = qrScreen(scanScreen(), World.get().device("iot-new-cam-01").productKey, "SKYIPC0077");
        qr.findViewById(R.id.view_button).performClick();
        for (int i = 0; i < 130; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(TimeoutFailedActivity.class, next(qr).getClass());
    }

    /** A bind poll that can't reach the cloud is tried again: the camera is bound once the cloud answers. */
    @Test
    public void aBindPollThatCantReachTheCloudIsTriedAgain() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        camera.status = 3;   // not on the network yet: not found on the LAN, its bind window not open
        Activity qr = qrScreen(scanScreen(), camera.productKey, camera.deviceName);
        String cloud = System.getProperty(ApiClient.CLOUD_URL_PROPERTY);
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + closed);
        try {
            qr.findViewById(R.id.view_button).performClick();   // the countdown polls the bind
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);   // the poll is refused
        } finally {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, cloud);
        }
        camera.status = 1;   // the camera read the code and is on the network
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(NamedDeviceActivity.class, next(qr).getClass());
        assertEquals(World.get().getAccount().userId, camera.owner);
    }

    /** A code given as a bare query (pk=...&dn=...) opens the setup of its camera, as its JSON form does. */
    @Test
    public void aCodeGivenAsABareQueryOpensTheSetup() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        Activity scan = scanScreen();
        ((EditText) scan.findViewById(R.id.homeui_scan_code))
                .setText("pk=" + camera.productKey + "&dn=" + camera.deviceName);
        scan.findViewById(R.id.homeui_scan_next).performClick();
        Activity init = next(scan);
        assertEquals(InitDeviceActivity.class, init.getClass());
        assertEquals(camera.deviceName, ((SetupInfo) init.getIntent().getParcelableExtra("extra_setup_info")).getDeviceName());
    }

    /**
     * Opens the screen for a new camera whose product details the app has not loaded yet, leaves it at once (as
     * leave does) and lets the details arrive: what reached the main thread uncaught, which ends the app.
     */
    private static <T extends Activity> List<Throwable> leftWhileItsPictureLoads(Class<T> screen, String deviceName,
            Consumer<T> leave) throws Exception {
        Start.storeSession();
        SetupInfo setup = new SetupInfo();
        setup.setProductKey(World.get().device("iot-new-cam-01").productKey);
        setup.setDeviceName(deviceName);
        setup.setTask(SetupInfo.BIND_DEVICE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_setup_info", setup);
        List<Throwable> uncaught = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ActivityController<T> controller = Robolectric.buildActivity(screen, open).create().start().resume();
            leave.accept(controller.get());
            controller.pause().stop().destroy();
            SignedIn.idleUntil(() -> DeviceInfoRepository.getInstance().getDeviceDetail(deviceName) != null);
            for (int i = 0; i < 5; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            main.setUncaughtExceptionHandler(handler);
        }
        return uncaught;
    }

    @Test
    public void theLightScreenLeftByNextStepWhileItsPictureLoads() throws Exception {
        assertEquals(Collections.emptyList(), leftWhileItsPictureLoads(InitDeviceActivity.class, "SKYIPC0090",
                init -> init.findViewById(R.id.view_next_step).performClick()));
    }

    @Test
    public void theSoundScreenLeftWhileItsPictureLoads() throws Exception {
        assertEquals(Collections.emptyList(), leftWhileItsPictureLoads(AcousticSendActivity.class, "SKYIPC0091",
                AcousticSendActivity::onBackPressed));
    }

    @Test
    public void theResetHelpAndTheWifiFormChecks() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        Activity scan = scanScreen();
        ((EditText) scan.findViewById(R.id.homeui_scan_code))
                .setText("{\"pk\":\"" + camera.productKey + "\",\"dn\":\"" + camera.deviceName + "\"}");
        scan.findViewById(R.id.homeui_scan_next).performClick();
        Activity init = next(scan);
        init.findViewById(R.id.view_no_see_light_flashing).performClick();
        Activity reset = next(init);
        assertEquals(ResetDeviceActivity.class, reset.getClass());
        reset.findViewById(R.id.view_next_step).performClick();
        assertTrue(reset.isFinishing());

        // no Wi-Fi name: a message, and the form stays
        init.findViewById(R.id.view_next_step).performClick();
        Activity form = next(init);
        ((EditText) form.findViewById(R.id.view_input_wifi)).setText("");
        form.findViewById(R.id.view_confirm).performClick();
        assertEquals(form.getString(R.string.please_input_correct_wifi_ssid), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** The form takes the phone's Wi-Fi (its name unquoted); a 5 GHz network the camera can't join is warned of, and the warning offers the Wi-Fi settings. */
    @Test
    public void thePhonesWifiFillsTheFormAndA5GHzOneIsWarned() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home_5G");   // the platform hands it out quoted
        shadowOf(wifi).setFrequency(5180);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        World.Device camera = World.get().device("iot-new-cam-01");
        Activity scan = scanScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        AppCompatActivity form = (AppCompatActivity) wifiForm(scan, camera.productKey, camera.deviceName);
        assertEquals("Home_5G", ((EditText) form.findViewById(R.id.view_input_wifi)).getText().toString());
        SignedIn.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag("not_support_5g_fragment") != null);
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("not_support_5g_fragment")).requireView()
                .findViewById(R.id.view_left).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
    }
}
