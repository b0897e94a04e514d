package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.UpgradeRequestUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Which devices have a firmware upgrade waiting: every listed device is asked
 * (UpgradeRequestUtils), and the caller hears once all have answered or failed.
 */
public class UpgradeManager {
    private static final UpgradeManager INSTANCE = new UpgradeManager();

    public interface UpgradeCallback {
        void onFinish();
    }

    private final Set<String> upgradable = new HashSet<>();

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isUpgradeAvailable(String iotId) {
        return upgradable.contains(iotId);
    }

    synchronized void setUpgradeAvailable(String iotId, boolean available) {
        if (available) {
            upgradable.add(iotId);
        } else {
            upgradable.remove(iotId);
        }
    }

    public synchronized void clear() {
        upgradable.clear();
    }

    public void checkUpgrades(List<CameraInfo> cameras, final UpgradeCallback callback) {
        if (cameras == null || cameras.isEmpty()) {
            callback.onFinish();
            return;
        }
        final AtomicInteger pending = new AtomicInteger(cameras.size());
        for (final CameraInfo camera : cameras) {
            UpgradeRequestUtils.requestUpgradeSoftwareInfo(camera, new UpgradeRequestUtils.UpgradeCallback() {
                private boolean done;

                private void finish() {
                    if (!done) {
                        done = true;
                        if (pending.decrementAndGet() == 0) {
                            callback.onFinish();
                        }
                    }
                }

                @Override
                public void onResult(boolean hasUpdate, com.zennetra.picamera.upgrade.FirmwareInfo upgradeInfo,
                                     com.zennetra.picamera.skyhttp.model.UpgradeInfo newFirmwareInfo,
                                     com.zennetra.picamera.ota.model.UpgradeInfo configInfo) {
                    setUpgradeAvailable(camera.getIotId(), hasUpdate);
                    finish();
                }

                @Override
                public void onVersionGot(String version) {
                }

                @Override
                public void onFailure() {
                    finish();
                }
            });
        }
    }
}
