package com.zennetra.picamera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraListAdapter;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import standin.CloudServer;
import standin.World;

/** From the start with a stored session: Splash goes Home, which lists the account's devices and shows pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    private HomeActivity home;

    @org.junit.After
    public void signOut() {
        // the stored session lives in a singleton that outlasts the test (LoginTest starts without one)
        com.zennetra.picamera.skyhttp.login.LoginBusiness2.getInstance().clearToken();
    }

    @Before
    public void startSignedIn() throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @org.junit.After
    public void signOut() {
        com.zennetra.picamera.skyhttp.login.LoginBusiness2.getInstance().clearToken();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void devicesTabListsTheAccountsDevices() {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        List<String> shown = new ArrayList<>();
        for (CameraInfo camera : ((CameraListAdapter) list.getAdapter()).getDeviceList()) {
            shown.add(camera.getIotId());
        }
        TreeSet<String> bound = new TreeSet<>();
        for (World.Device d : World.get().boundTo(World.get().getAccount().userId)) {
            if (d.parentIotId == null) {
                bound.add(d.iotId);
            }
        }
        assertEquals(bound, new TreeSet<>(shown));
    }

    @Test
    public void pushedWebPageMessageOpensThePage() throws Exception {
        // the push callback is installed three seconds after the service is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MobileChannel.getInstance().send(MqttService.TOPIC_SYSTEM_MESSAGE,
                "{\"messageType\": 3, \"fileName\": \"https://pages.example/notice\"}");
        Intent page = nextStarted(home);
        assertNotNull(page);
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pages.example/notice", page.getStringExtra("extra_url"));
    }
}
