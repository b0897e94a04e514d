package com.zennetra.picamera.skyhttp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.utils.UpgradeRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import standin.CloudServer;

/** What other screens ask the cloud about a camera: its cloud-storage VIP (unpaid until bought) and firmware updates. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {

    private static CameraInfo skyCamera() {
        for (CameraInfo c : App.getInstance().getSessionHolder().getCameras()) {
            if (!c.isBinocular() && "iot-sky-ipc-01".equals(c.getIotId())) {
                return c;
            }
        }
        return App.getInstance().getSessionHolder().getCameras().get(0);
    }

    private static List<Object> vip(CameraInfo camera) throws InterruptedException {
        List<Object> got = new ArrayList<>();
        DeviceInfoLoader.loadDeviceInfo(camera, new ResultCallback() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onResult(VipInfo data) {
                got.add(data.getVipStatus());
            }

            @Override
            public void onFailed(int code, String message) {
                got.add("failed " + code);
            }
        });
        SignedIn.idleUntil(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void cloudStorageIsUnpaidUntilBought() throws Exception {
        SignedIn.withCameras();
        CameraInfo camera = skyCamera();
        assertEquals("[0]", vip(camera).toString());
        CloudServer.get().setPaid(camera.getIotId(), true);   // test code only
        assertEquals("[1]", vip(camera).toString());
    }

    private static List<Boolean> checkFirmware(CameraInfo camera) throws InterruptedException {
        List<Boolean> got = new ArrayList<>();
        UpgradeRequestUtils.requestUpgradeSoftwareInfo(camera, new UpgradeRequestUtils.UpgradeCallback() {
            @Override
            public void onResult(boolean hasUpdate, FirmwareInfo upgradeInfo, com.zennetra.picamera.skyhttp.model.UpgradeInfo newFirmwareInfo,
                                 com.zennetra.picamera.ota.model.UpgradeInfo configInfo) {
                got.add(hasUpdate);
            }

            @Override
            public void onVersionGot(String version) {
            }

            @Override
            public void onFailure() {
                got.add(null);
            }
        });
        SignedIn.idleUntil(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void firmwareCheckFindsAPublishedVersion() throws Exception {
        SignedIn.withCameras();
        CameraInfo camera = skyCamera();
        assertEquals("[false]", checkFirmware(camera).toString());
        CloudServer.get().publishFirmware("9.9.9", "fixes", new byte[]{1, 2, 3});
        assertEquals("[true]", checkFirmware(camera).toString());
    }
}
