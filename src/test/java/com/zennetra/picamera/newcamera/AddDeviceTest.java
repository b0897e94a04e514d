package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zennetra.picamera.R;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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

    @Test
    public void scannedCameraIsSetUpBoundAndNamed() throws Exception {
        Start.storeSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
        World.Device camera = World.get().device("iot-new-cam-01");
        Activity screen = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.homeui_scan_code))
                .setText("{\"pk\":\"" + camera.productKey + "\",\"dn\":\"" + camera.deviceName + "\"}");
        screen.findViewById(R.id.homeui_scan_next).performClick();
        screen = next(screen);
        screen.findViewById(R.id.view_next_step).performClick();
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.view_input_wifi)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.view_input_password)).setText("secret123");
        screen.findViewById(R.id.view_confirm).performClick();
        Activity qr = next(screen);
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
}
