package com.zennetra.picamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.ability.AbilityInfo;
import com.zennetra.picamera.iotdevice.nvr.NvrDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.SkyworthDevice;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.model.SyncResponse;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.World;

/**
 * The device layer's calls that the settings, live and NVR screens use, against the stand-in
 * cameras of the world: each answer is the camera's state, and a setting written is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {

    @Before
    public void freshWorld() {
        World.reset();
    }

    /** A camera of the world as the device list gives it to the session. */
    static CameraInfo camera(String iotId) {
        World.Device d = World.get().device(iotId);
        AliDeviceInfo info = new AliDeviceInfo();
        info.setIotId(d.iotId);
        info.setProductKey(d.productKey);
        info.setDeviceName(d.deviceName);
        info.setNickName(d.nickName);
        info.setNodeType(d.nodeType);
        info.setStatus(d.status);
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

    private static DeviceResponse send(java.util.function.Consumer<DeviceCallback> call) {
        AtomicReference<DeviceResponse> result = new AtomicReference<>();
        call.accept(new DeviceCallback() {
            @Override
            public void onResponse(DeviceResponse response) {
                result.set(response);
            }
        });
        return result.get();
    }

    @Test
    public void factoryPicksTheClassOfEachKindOfCamera() {
        assertTrue(IotDeviceFactory.createDevice(camera("iot-sky-ipc-01")) instanceof IotDeviceControl);
        BaseIOTDevice jco = IotDeviceFactory.createDevice(camera("iot-jco-ipc-01"));
        assertTrue(jco instanceof CommonDevice && !(jco instanceof SkyworthDevice));
        assertTrue(jco == IotDeviceFactory.createDevice(App.getInstance().getSessionHolder().getCameraById("iot-jco-ipc-01")));
        // a manufacturer-22 camera under another device (an NVR's channel, a two-lens camera's lens)
        assertTrue(IotDeviceFactory.createDevice(camera("iot-nvr-01-ch1")) instanceof SkyworthDevice);
        assertTrue(IotDeviceFactory.createDevice(camera("iot-nvr-01")) instanceof NvrDevice);
        CameraInfo unknown = camera("iot-tv-01");
        unknown.getProductInfo().setManufacturerCode("99");
        assertNull(IotDeviceFactory.createDevice(unknown));
    }

    /** From the app's start (stored session, Home's list): the sky camera's properties are its own, and a setting written reads back. */
    @Test
    public void propertiesAreTheCamerasAndASettingReadsBack() throws Exception {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        SignedIn.home();
        CameraInfo sky = App.getInstance().getSessionHolder().getCameraById("iot-sky-ipc-01");
        IotDeviceControl device = (IotDeviceControl) IotDeviceFactory.createDevice(sky);
        DeviceProperties before = (DeviceProperties) device.getPropertiesSync();
        assertEquals(1, before.getStreamVideoQuality().getIntValue());
        assertEquals(0, before.getDayNightMode().getIntValue());

        DeviceResponse response = send(cb -> device.setDayNightMode(2, cb));
        assertEquals(200, response.getCode());
        assertEquals(2, ((DeviceProperties) device.getPropertiesSync()).getDayNightMode().getIntValue());
        assertEquals(2, World.get().getProperty("iot-sky-ipc-01", "DayNightMode").getAsInt());
    }

    @Test
    public void jcpSettingIsWrittenAndQueried() {
        CommonDevice device = (CommonDevice) IotDeviceFactory.createDevice(camera("iot-jco-ipc-01"));
        AtomicReference<Response2<SettingResponse>> set = new AtomicReference<>();
        device.setLightGrade(30, new SettingCallback() {
            @Override
            public void onResponse(Response2<SettingResponse> response) {
                set.set(response);
            }
        });
        assertTrue(set.get().isSuccess());
        AtomicReference<Response2<LightConfig>> got = new AtomicReference<>();
        device.queryLightConfig(new ResponseCallback<LightConfig>() {
            @Override
            public void onResponse(Response2<LightConfig> response) {
                got.set(response);
            }
        });
        assertTrue(got.get().isSuccess());
        assertEquals(30, got.get().getData().getLightGrade());
        assertEquals("30", World.get().device("iot-jco-ipc-01").jcp.getAsJsonObject("lightextcfg").get("lightgrade").getAsString());
    }

    @Test
    public void ptzRebootAndFormatChangeTheCamera() {
        IotDeviceControl device = (IotDeviceControl) IotDeviceFactory.createDevice(camera("iot-sky-ipc-01"));
        assertEquals(200, send(cb -> device.moveToPtzLocation(40, -12, cb)).getCode());
        AtomicReference<Response2<CruisePointInfo>> where = new AtomicReference<>();
        device.queryPtzLocation(new ResponseCallback<CruisePointInfo>() {
            @Override
            public void onResponse(Response2<CruisePointInfo> response) {
                where.set(response);
            }
        });
        assertEquals(40, where.get().getData().getX());
        assertEquals(-12, where.get().getData().getY());

        assertTrue(device.reboot());
        List<JsonObject> log = World.get().device("iot-sky-ipc-01").serviceLog;
        assertEquals("Reboot", log.get(log.size() - 1).get("identifier").getAsString());

        assertEquals(200, send(device::formatStorageMedium).getCode());
        DeviceProperties after = (DeviceProperties) device.getPropertiesSync();
        assertEquals(after.getStorageTotalCapacity().getValue(), after.getStorageRemainCapacity().getValue());
    }

    @Test
    public void sdRecordListIsTheCamerasRecordsInRange() {
        BaseIOTDevice device = IotDeviceFactory.createDevice(camera("iot-sky-ipc-01"));
        long begin = 1797321600L * 1000;
        SyncResponse<RecordListResult> all = device.queryPvrRecordListSync(begin, begin + 3600_000L, 0);
        List<RecordListResult.RecordFile> records = all.getData().getRecords();
        // the world camera has three normal (type 0) records in that hour, listed by begin time
        assertEquals(3, records.size());
        assertTrue(records.get(0).getBeginTime() < records.get(2).getBeginTime());
        assertTrue(device.queryPvrRecordListSync(begin - 7200_000L, begin - 1, 0).getData().getRecords().isEmpty());
    }

    @Test
    public void capacityComesFromTheDeviceWhenTheCloudHasNone() {
        CameraInfo camera = camera("iot-sky-ipc-01");
        assertTrue(CapacityChecker.loadCapacity(camera));
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) camera.getIotDevice();
        assertTrue(capacity.hasSd());
        assertFalse(capacity.hasPtzType());
    }

    @Test
    public void capacityFlagsAndQualities() {
        CommonDeviceCapacity capacity = new CommonDeviceCapacity("d1");
        AbilityInfo info = new AbilityInfo();
        info.getAbilityMap().put("sd", "1");
        info.getAbilityMap().put("cell", "0");
        info.getAbilityMap().put("cruise_time", "0");
        info.getAbilityMap().put("video_quality", " 2 : FHD ;1:HD; x:bad ;0");
        capacity.setAbilityInfo(info);
        assertTrue(capacity.hasSd());
        assertFalse(capacity.hasCell());
        assertFalse(capacity.hasWifi5G());
        assertEquals(4, capacity.getCruiseTime());
        assertEquals(2, capacity.getVideoQualityList().size());
        assertEquals("FHD", capacity.getVideoQualityList().get(0).getName());
        info.getAbilityMap().remove("video_quality");
        assertEquals(2, capacity.getVideoQualityList().size());
    }

    @Test
    public void propertyLoaderKeepsTheStateOnTheCamera() throws Exception {
        CameraInfo camera = camera("iot-sky-ipc-01");
        AtomicReference<DeviceProperty> loaded = new AtomicReference<>();
        com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader.getInstance().load(camera,
                new com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onSuccess(DeviceProperty property) {
                        loaded.set(property);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded.get());
        assertTrue(camera.getIpcState() instanceof DeviceProperties);
    }
}
