package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.newcamera.wireless.AcousticSendActivity;
import com.zennetra.picamera.newcamera.wireless.ResetDeviceActivity;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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

    /** From the scan screen to the Wi-Fi form of the camera with this code (the world's product facts). */
    private static Activity wifiForm(String productKey, String deviceName) throws Exception {
        Start.storeSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
        Activity screen = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.homeui_scan_code))
                .setText("{\"pk\":\"" + productKey + "\",\"dn\":\"" + deviceName + "\"}");
        screen.findViewById(R.id.homeui_scan_next).performClick();
        screen = next(screen);
        screen.findViewById(R.id.view_next_step).performClick();
        return next(screen);
    }

    /** The Wi-Fi form filled in: the screen with the QR code the camera reads. */
    private static Activity qrScreen(String productKey, String deviceName) throws Exception {
        Activity screen = wifiForm(productKey, deviceName);
        ((EditText) screen.findViewById(R.id.view_input_wifi)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.view_input_password)).setText("secret123");
        screen.findViewById(R.id.view_confirm).performClick();
        return next(screen);
    }

    @Test
    public void scannedCameraIsSetUpBoundAndNamed() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        Activity qr = qrScreen(camera.productKey, camera.deviceName);
        File code = new File(qr.getCacheDir(), "qrCode/wifi.jpeg");
        for (int i = 0; i < 100 && code.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(code.length() > 0);

        Activity named = next(qr);
        assertEquals(NamedDeviceActivity.class, named.getClass());
        assertEquals(camera.iotId, named.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        assertEquals(World.get().getAccount().userId, camera.owner);
    }

    @Test
    public void aSoundWaveCameraHearsTheWifiAndIsBound() throws Exception {
        // a product set up by sound wave; another camera of it (the app keeps the setup details by camera)
        World.Device camera = World.get().device("iot-new-cam-01");
        camera.deviceName = "SKYIPC0003";
        for (World.Device d : World.get().getDevices()) {
            if (camera.productKey.equals(d.productKey)) {
                d.networkConfigMode = "SoundWave";
            }
        }
        Activity form = wifiForm(camera.productKey, camera.deviceName);
        ((EditText) form.findViewById(R.id.view_input_wifi)).setText("HomeWifi");
        form.findViewById(R.id.view_confirm).performClick();
        Activity sound = next(form);
        assertEquals(AcousticSendActivity.class, sound.getClass());
        TextView button = sound.findViewById(R.id.view_button);
        button.performClick();
        SignedIn.idleUntil(() -> sound.getString(R.string.next_step).contentEquals(button.getText()));
        button.performClick();
        Activity named = next(sound);
        assertEquals(NamedDeviceActivity.class, named.getClass());
        assertEquals(World.get().getAccount().userId, camera.owner);
    }

    @Test
    public void aCameraBoundElsewhereFailsWithItsOwnersMaskedPhone() throws Exception {
        World.Device camera = World.get().device("iot-other-cam-01");
        Activity qr = qrScreen(camera.productKey, camera.deviceName);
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
        Activity qr = qrScreen(World.get().device("iot-new-cam-01").productKey, "SKYIPC0077");
        qr.findViewById(R.id.view_button).performClick();
        for (int i = 0; i < 130; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(TimeoutFailedActivity.class, next(qr).getClass());
    }

    @Test
    public void theResetHelpAndTheWifiFormChecks() throws Exception {
        World.Device camera = World.get().device("iot-new-cam-01");
        Start.storeSession();
        Activity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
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
}
