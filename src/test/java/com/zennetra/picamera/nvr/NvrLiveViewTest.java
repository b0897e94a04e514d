package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.nvrsetting.NvrImageFlipActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingsActivity;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.home.CameraNavigator;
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

import java.util.TimeZone;

import standin.CloudServer;
import standin.World;

/**
 * The NVR live view as the camera list opens it (a tile per channel), and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveViewTest {
    private static final String NVR = "iot-nvr-01";

    @Before
    public void signIn() {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        World.reset();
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
        LoginBusiness2.getInstance().clearToken();
        System.clearProperty(ApiClient.CLOUD_URL_PROPERTY);
    }

    /** The world's device as the device list hands it to the session. */
    private static CameraInfo camera(World.Device d) {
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
        product.setNodeType("GATEWAY".equals(d.nodeType) ? "NVR" : d.nodeType);
        product.setManufacturerCode(d.manufacturerCode);
        product.setProductType(d.productType);
        camera.setProductInfo(product);
        DeviceProtocol protocol = DeviceProtocol.createDefault();
        protocol.setProtocol(d.protocol);
        camera.setNvrSettings(protocol);
        App.getInstance().getSessionHolder().getCameras().add(camera);
        return camera;
    }

    /** The NVR with its channels joined to it, as the channel list does. */
    static CameraInfo nvr() {
        CameraInfo nvr = camera(World.get().device(NVR));
        SparseArray<CameraInfo> channels = new SparseArray<>();
        for (World.Device d : World.get().children(NVR)) {
            CameraInfo channel = camera(d);
            channel.setParent(nvr);
            channel.setChannelIndex(d.channel);
            channel.setDeviceState(new SubDeviceInfo(d.nickName, true));
            channels.put(d.channel, channel);
        }
        nvr.setChildCameras(channels);
        return nvr;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theCameraListOpensTheNvrWithATilePerChannel() throws Exception {
        CameraInfo nvr = nvr();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraNavigator.getInstance().navigateToCamera(home, nvr);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), next.getComponent().getClassName());

        NVRActivity activity = Robolectric.buildActivity(NVRActivity.class, next).setup().get();
        idle();
        assertEquals(2, activity.getWindowConfig().getChannels().size());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theNvrSettingsTurnTheFirstChannelsImage() throws Exception {
        JsonObject unturned = new JsonObject();
        unturned.addProperty("flip", 0);
        World.get().device("iot-nvr-01-ch1").settings.add("SK_SETTING_IMAGE", unturned);
        CameraInfo nvr = nvr();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NVRActivity.start2(home, nvr);
        NVRActivity live = Robolectric.buildActivity(NVRActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        live.findViewById(R.id.view_title_layout_setting_icon).performClick();
        Intent hub = shadowOf(live).getNextStartedActivity();
        assertEquals(NvrSettingsActivity.class.getName(), hub.getComponent().getClassName());

        NvrSettingsActivity settings = Robolectric.buildActivity(NvrSettingsActivity.class, hub).setup().get();
        settings.findViewById(R.id.view_image_flip).performClick();
        NvrImageFlipActivity flip = Robolectric.buildActivity(NvrImageFlipActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        TurnOnOffSettingItemView2 rotate = flip.findViewById(R.id.view_setting_rotate);
        assertFalse(rotate.isChecked());
        rotate.performClick();
        idle();
        JsonObject image = World.get().device("iot-nvr-01-ch1").settings.getAsJsonObject("SK_SETTING_IMAGE");
        assertNotNull(image);
        assertEquals(ProtocolUtils.convertJcpFlipToSkyworth(2), image.get("flip").getAsInt());
    }
}
