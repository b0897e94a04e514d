package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.image.ImagingSettings;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.onvif.net.DeviceDiscoverer;
import com.zennetra.picamera.onvif.net.DiscoveryListener;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.lan.LanCamera;

/**
 * The ONVIF side of the LAN cameras against the LAN camera stand-in: WS-Discovery, the SOAP
 * requests with their login, and the vendor SK_SETTING_* channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnvifProtocolTest {

    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = LanCamera.start();
    }

    @AfterClass
    public static void stopCamera() {
        LanCamera.stop();
    }

    private static OnvifDevice loggedIn(String password) {
        OnvifDevice device = new OnvifDevice("x", camera.getServiceUrl());
        device.setAccount("admin");
        device.setPassword(password);
        device.setNeedAuth(true);
        return device;
    }

    @Test
    public void discoveryFindsTheCameraAndIgnoresOtherReplies() {
        final List<BaseDevice> found = new ArrayList<>();
        final boolean[] finished = {false};
        DeviceDiscoverer discoverer = new DeviceDiscoverer(new DiscoveryListener() {
            @Override
            public void onDeviceFound(BaseDevice device) {
                found.add(device);
            }

            @Override
            public void onDiscoveryFinished() {
                finished[0] = true;
            }

            @Override
            public void onDiscoveryError(String msg) {
                finished[0] = true;
            }
        });
        discoverer.start(1500, false);
        long end = System.currentTimeMillis() + 5000;
        while (!finished[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(finished[0]);
        assertEquals(1, found.size());
        OnvifDevice device = (OnvifDevice) found.get(0);
        assertEquals(camera.getServiceUrl(), device.getAddress());
        assertEquals(camera.getState().getAsJsonObject("device").get("uuid").getAsString(), device.getUuid());

        String probe = DeviceDiscoverer.buildProbe("uuid:1");
        assertTrue(probe.contains("<a:MessageID>uuid:1</a:MessageID>") && probe.contains("dn:NetworkVideoTransmitter"));
        String match = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"a\" xmlns:d=\"d\">"
                + "<s:Header><a:RelatesTo>uuid:1</a:RelatesTo></s:Header><s:Body><d:ProbeMatches><d:ProbeMatch>"
                + "<a:EndpointReference><a:Address>urn:uuid:abc</a:Address></a:EndpointReference>"
                + "<d:XAddrs>http://10.0.0.2/onvif/device_service http://[fe80::1]/onvif</d:XAddrs>"
                + "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
        OnvifDevice parsed = DeviceDiscoverer.parseProbeMatch(match.getBytes(StandardCharsets.UTF_8), "uuid:1");
        assertEquals("abc", parsed.getUuid());
        assertEquals("http://10.0.0.2/onvif/device_service", parsed.getAddress());
        assertNull(DeviceDiscoverer.parseProbeMatch(match.getBytes(StandardCharsets.UTF_8), "uuid:2"));
        assertNull(DeviceDiscoverer.parseProbeMatch("not xml".getBytes(StandardCharsets.UTF_8), null));
    }

    @Test
    public void requestsNeedTheRightLogin() {
        DeviceInformation anonymous = OnvifUtils.getDeviceInformation(new OnvifDevice("x", camera.getServiceUrl()));
        assertFalse(anonymous.isSuccess());
        assertTrue(anonymous.isAuthError());
        assertTrue(OnvifUtils.getDeviceInformation(loggedIn("wrong")).isAuthError());

        DeviceInformation info = OnvifUtils.getDeviceInformation(loggedIn("admin123"));
        assertTrue(info.isSuccess());
        assertEquals("SKYIPC0001", info.getSerialNumber());
        assertEquals("SKY-IPC-200", info.getModel());

        DeviceInformation unreachable = OnvifUtils.getDeviceInformation(new OnvifDevice("x", "http://127.0.0.1:1/onvif"));
        assertFalse(unreachable.isSuccess());
        assertFalse(unreachable.isAuthError());
    }

    @Test
    public void mediaImagingEncoderAndPtzRequestsReachTheCamera() {
        OnvifDevice device = loggedIn("admin123");
        OnvifProfiles profiles = OnvifUtils.getProfiles(device);
        assertEquals(2, profiles.getProfileList().size());
        assertEquals("mainStream", profiles.getProfileList().get(0).getName());
        assertEquals(1920, profiles.getProfileList().get(0).getWidth());
        String token = profiles.getProfileList().get(1).getToken();
        assertEquals("rtsp://127.0.0.1:8554/sub", OnvifUtils.getStreamUri(device, "RTSP", token).getUrl());
        assertFalse(OnvifUtils.getStreamUri(device, "RTSP", "nope").isSuccess());

        String source = OnvifUtils.getVideoSourceToken(device);
        assertEquals(255f, OnvifUtils.getImageOptions(device, source).getBrightnessMax(), 0);
        ImagingSettings settings = OnvifUtils.getImagingSettings(device, source);
        settings.setBrightness(200);
        assertTrue(OnvifUtils.setImagingSettings(device, source, settings));
        assertEquals(200f, OnvifUtils.getImagingSettings(device, source).getBrightness(), 0);

        OnvifVideoEncoderList encoders = OnvifUtils.getVideoEncoderConfigurations(device);
        OnvifVideoEncoderList.VideoEncoder sub = encoders.getEncoderList().get(1);
        assertEquals("VBR", sub.getRateControl());
        OnvifVideoEncoderOptions options = OnvifUtils.getVideoEncoderConfigurationOptions(device, sub.getToken());
        assertEquals("[640x360, 352x288]", options.getResolutionList().toString());
        assertEquals(1024, options.getBitrateMax());
        assertTrue(OnvifUtils.setVideoEncoderConfiguration(device, sub.getToken(), "H264", 352, 288, "CBR", 10, 256, 20));
        sub = OnvifUtils.getVideoEncoderConfigurations(device).getEncoderList().get(1);
        assertEquals(352, sub.getWidth());
        assertEquals("CBR", sub.getRateControl());
        assertEquals(20, sub.getGop());

        assertTrue(OnvifUtils.startPtzMove(device, token, -0.5f, 0f));
        JsonObject ptz = camera.getState().getAsJsonObject("ptz");
        assertTrue(ptz.get("moving").getAsBoolean());
        assertEquals(-0.5f, ptz.get("x").getAsFloat(), 0);
        assertTrue(OnvifUtils.stopPtzMove(device, token));
        assertFalse(camera.getState().getAsJsonObject("ptz").get("moving").getAsBoolean());
        assertTrue(OnvifUtils.gotoPreset(device, token, "xpt-correct"));
        assertFalse(OnvifUtils.gotoPreset(device, token, "missing"));
        assertEquals("Front door", OnvifUtils.getOsdName(device));
    }

    @Test
    public void skySettingsAreKept() {
        OnvifDevice device = loggedIn("admin123");
        String set = "{\"cmd_name\":\"SK_SETTING_SET_STORAGE\",\"storage\":[{\"recordmode\":2}]}";
        JsonObject reply = JsonParser.parseString(OnvifUtils.callSkySystemData(device, set)).getAsJsonObject();
        assertEquals("0", reply.get("code").getAsString());
        String get = OnvifUtils.callSkySystemData(device, "{\"cmd_name\":\"SK_SETTING_GET_STORAGE\"}");
        JsonObject card = JsonParser.parseString(get).getAsJsonObject().getAsJsonArray("storage").get(0).getAsJsonObject();
        assertEquals(2, card.get("recordmode").getAsInt());
        assertEquals("sd0", card.get("name").getAsString());
        String unknown = OnvifUtils.callSkySystemData(device, "{\"cmd_name\":\"SK_SETTING_GET_NOTHING\"}");
        assertEquals("N0101", JsonParser.parseString(unknown).getAsJsonObject().get("code").getAsString());
        assertNull(OnvifUtils.callSkySystemData(loggedIn("wrong"), set));
    }
}
