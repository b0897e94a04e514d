package com.evrenex.lib_link_visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.evrenex.lib_link_visual.plugin.IotHubChannel;
import com.evrenex.lib_link_visual.plugin.PlayerChannel;
import com.evrenex.lib_link_visual.plugin.PluginCalls;
import com.zennetra.picamera.BuildConfig;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.World;

/** The Flutter plugin as Dart reaches it: the engine registers Player, calls go over its channels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginChannelTest {
    private static final String CAMERA = "iot-sky-ipc-01";

    private static List<?> call(BinaryMessenger m, String name, Object... args) {
        final Object[] answer = new Object[1];
        m.send(name, new ArrayList<>(Arrays.asList(args)), reply -> answer[0] = reply);
        return (List<?>) answer[0];
    }

    @Test
    public void iotCallsAnswerThroughTheChannelsAndPushTheirResults() throws Exception {
        World.reset();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        assertTrue(engine.getPlugins().has(Player.class));
        BinaryMessenger dart = engine.getDartExecutor();

        AliIotHub.AliDeviceInfo info = new AliIotHub.AliDeviceInfo();
        info.setIotId(CAMERA);
        LinkVisualManager.getInstance().setDevices(Collections.singletonList(info));
        List<?> devices = (List<?>) call(dart, IotHubChannel.PREFIX + "getDeviceList").get(0);
        assertEquals(CAMERA, ((AliIotHub.AliDeviceInfo) devices.get(0)).getIotId());

        AliIotHub.ApiResult set = (AliIotHub.ApiResult) call(dart, IotHubChannel.PREFIX + "setDeviceProperty",
                CAMERA, "{\"items\":{\"AlarmSoundLevel\":2},\"iotId\":\"" + CAMERA + "\"}").get(0);
        assertTrue(set.getSuccess());

        final List<Object> pushed = new ArrayList<>();
        dart.setMessageHandler(AliIotHub.FlutterChannel.EMIT_PROPERTIES, (message, reply) -> pushed.add(message));
        assertEquals(Collections.singletonList(null), call(dart, IotHubChannel.PREFIX + "getDeviceProperty", CAMERA));
        List<?> event = (List<?>) pushed.get(0);
        assertEquals(CAMERA, event.get(0));
        assertTrue(((AliIotHub.ApiResult) event.get(1)).getMessage().contains("\"AlarmSoundLevel\":{\"value\":2"));

        assertEquals(BuildConfig.VERSION_NAME, call(dart, IotHubChannel.PREFIX + "getAppVersion").get(0));
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.txt");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        assertEquals(0L, call(dart, IotHubChannel.PREFIX + "copyFile", clip.getPath(), "/x/clips/clip.txt").get(0));   // 1: the copy failed

        // an unknown player is an error reply: [message, class, details]
        assertEquals(3, call(dart, PlayerChannel.PREFIX + "startVideo", "nobody").size());
    }

    @Test
    public void aLivePlayerGetsATextureAndStarts() throws Exception {
        World.reset();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity);
        BinaryMessenger dart = engine.getDartExecutor();

        PluginCalls.PlaybackConfig config = new PluginCalls.PlaybackConfig();
        config.setIotId(CAMERA);
        config.setWidth(640.0);
        config.setHeight(360.0);
        config.setPlayerType(0L);
        config.setStreamType(0L);
        config.setDecoderStrategy(0L);
        config.setScalingMode(0L);
        final CountDownLatch ready = new CountDownLatch(1);
        final Object[] texture = new Object[1];
        final boolean[] onMain = new boolean[1];
        dart.send(PlayerChannel.PREFIX + "initPlayer", new ArrayList<>(Collections.singletonList(config)), reply -> {
            texture[0] = ((List<?>) reply).get(0);
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            ready.countDown();
        });
        // the texture id is answered on the main thread, where Flutter takes replies
        for (int i = 0; i < 1000 && !ready.await(10, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, ready.getCount());
        assertTrue(onMain[0]);
        assertEquals(texture[0], call(dart, PlayerChannel.PREFIX + "getTextureId", CAMERA).get(0));
        assertEquals(0L, call(dart, PlayerChannel.PREFIX + "startVideo", CAMERA).get(0));
        ShadowLooper.idleMainLooper();
        // live streams have no duration
        assertEquals(-1L, call(dart, PlayerChannel.PREFIX + "getDurationMs", CAMERA).get(0));
        assertEquals(Collections.singletonList(null), call(dart, PlayerChannel.PREFIX + "disposePlayer", CAMERA));   // the dispose is answered
        assertEquals(-1L, call(dart, PlayerChannel.PREFIX + "getTextureId", CAMERA).get(0));
    }
}
