package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.zennetra.picamera.onvif.fragment.AccountFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.lan.LanCamera;

/**
 * The LAN camera jobs as the settings tab reaches them: search the network, log in to the camera
 * found, and watch it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanCameraJobsTest {
    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = LanCamera.start();
    }

    @AfterClass
    public static void stopCamera() {
        LanCamera.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theSettingsTabFindsTheLanCameraAndOpensItsLiveViewAfterTheLogin() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeSettingsFragment settings = new HomeSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        settings.getView().findViewById(R.id.view_lan_onvif_device).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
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

        // The camera asks for its login: the dialog takes it and the device info is read again.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null);
        AccountFragment login = (AccountFragment) list.getSupportFragmentManager().findFragmentByTag("AccountFragment");
        View dialog = login.getView();
        ((EditText) dialog.findViewById(R.id.onvif_account_input)).setText("admin");
        ((EditText) dialog.findViewById(R.id.view_input_password)).setText("admin123");
        dialog.findViewById(R.id.view_confirm).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(CameraOnvifActivity.class.getName(), live.getComponent().getClassName());

        CameraOnvifActivity view = Robolectric.buildActivity(CameraOnvifActivity.class, live).setup().get();
        assertNotNull(view.getDevice());
        assertEquals(camera.getServiceUrl(), view.getDevice().getAddress());
        assertEquals("rtsp://admin:admin123@127.0.0.1:8554/main",
                view.getDevice().getPlayUrl(view.getDevice().getRtspMap().get("mainStream")));
    }
}
