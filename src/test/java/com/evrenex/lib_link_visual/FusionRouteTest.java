package com.evrenex.lib_link_visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrenex.lib_link_visual.flutter.FlutterChannelHelper;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.gtbluesky.fusion.container.FusionContainers;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The fusion router: a page opened from native goes to Flutter through the app's route delegate. */
@RunWith(RobolectricTestRunner.class)
public class FusionRouteTest {
    @Test
    public void openPageSendsTheRouteToTheContainerAndNativeRoutesToTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // App installed the fusion stack with itself as the router (App.pushFlutterRoute / App.pushNativeRoute): Flutter routes
        // go to a container, native ones to the app's own screens.
        BinaryMessenger messenger = com.gtbluesky.fusion.Fusion.getEngine().getDartExecutor();
        final MethodCall[] received = new MethodCall[1];
        new MethodChannel(messenger, "CzfFlutterChannel").setMethodCallHandler((call, result) -> received[0] = call);

        AliIotHub.AliDeviceInfo device = new AliIotHub.AliDeviceInfo();
        device.setIotId("dev-1");
        ArrayList<AliIotHub.AliDeviceInfo> list = new ArrayList<>();
        list.add(device);
        Map<String, String> images = new HashMap<>();
        images.put("dev-1", "http://127.0.0.1/none.jpg");
        FlutterChannelHelper.openPage(app, "/setting", list, images);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomFusionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/setting", started.getStringExtra(FusionContainers.EXTRA_ROUTE_NAME));
        Map<?, ?> args = (Map<?, ?>) started.getSerializableExtra(FusionContainers.EXTRA_ROUTE_ARGS);
        assertTrue(String.valueOf(args.get("list")).contains("dev-1"));
        assertEquals(null, received[0]);   // no asset images, nothing sent ahead

        Map<String, Object> share = new HashMap<>();
        share.put("action", "com.example.SHARE");
        share.put("extra_iot_id", "dev-1");
        com.gtbluesky.fusion.Fusion.getRouteDelegate().pushNativeRoute("deviceShare", share);
        Intent native_ = shadowOf(app).getNextStartedActivity();
        assertNotNull(native_);
        assertEquals("com.example.SHARE", native_.getAction());
        assertEquals("dev-1", native_.getStringExtra("extra_iot_id"));
    }
}
