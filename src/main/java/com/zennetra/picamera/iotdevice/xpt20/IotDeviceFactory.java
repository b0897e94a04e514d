/*
 * Returns one BaseIOTDevice per productKey and deviceId pair, reusing a cached instance while its
 * weak reference is still set and otherwise building a new one from the session's CameraInfo.
 * getOrCreateDevice checks a shared LRU cache first, then looks up the camera and picks the NVR or
 * IPC nested factory by device type. Each nested factory chooses a class by manufacturer code and
 * product key, then stores the new device in the cache. Every cache read and write happens while
 * holding the deviceCache lock.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.nvr.NvrDevice;
import com.zennetra.picamera.iotdevice.nvr.ProductSpecificNvrDevice;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.utils.DeviceUtils;
import com.sky.clientcommon.Logger;

import java.lang.ref.WeakReference;

public class IotDeviceFactory {
    private static final String TAG = "IOTDeviceFactory";
    /**
     * Holds at most 30 entries keyed by productKey+deviceId; values are weak, so the cache alone
     * never keeps a device alive, and a cleared reference is dropped the next time its key is
     * looked up.
     */
    private static LruCache<String, WeakReference<BaseIOTDevice>> deviceCache = new LruCache<>(30);

    /**
     * 根据CameraInfo获取或创建设备
     *
     * @param cameraInfo {@link CameraInfo}
     * @return 返回BaseIOTDevice对象
     */
    public static BaseIOTDevice createDevice(CameraInfo cameraInfo) {
        // A null CameraInfo, or one without device info, yields null rather than an exception.
        if (cameraInfo == null) return null;
        AliDeviceInfo deviceInfo = cameraInfo.getDeviceInfo();
        if (deviceInfo == null) {
            return null;
        }
        // Passes the camera's NVR settings as the protocol, so a device already in the cache is
        // switched to that protocol when it is non-empty.
        return getOrCreateDevice(deviceInfo.getProductKey(),
                deviceInfo.getDeviceId(), cameraInfo.getNvrSettings());
    }

    @Deprecated
    public synchronized static BaseIOTDevice createDeviceByKeys(@NonNull String productKey, @NonNull String deviceId) {
        // A null protocol leaves any cached device's protocol as it is.
        return getOrCreateDevice(productKey, deviceId, null);
    }

    /**
     * 按productKey和deviceId从缓存获取device，没有时根据CameraInfo创建
     *
     * @param productKey     产品key
     * @param deviceId       设备iotId
     * @param deviceProtocol 不为空时切换缓存device的协议
     * @return BaseIOTDevice，创建失败返回null
     */
    @Deprecated
    public synchronized static BaseIOTDevice getOrCreateDevice(@NonNull String productKey, @NonNull String deviceId, DeviceProtocol deviceProtocol) {
        // Keys are joined with no separator, so productKey "ab" with deviceId "c" and "a" with
        // "bc" both give "abc" and share one entry.
        String key = buildCacheKey(productKey, deviceId);
        synchronized (deviceCache) {
            WeakReference<BaseIOTDevice> cacheRef = deviceCache.get(key);
            if (cacheRef != null) {
                BaseIOTDevice device = cacheRef.get();
                if (device != null) {
                    // An empty protocol string counts as absent and does not toggle the cached
                    // device.
                    if (deviceProtocol != null && !TextUtils.isEmpty(deviceProtocol.getProtocol())) {
                        device.toggleProtocol(deviceProtocol.getProtocol());
                    }
                    return device;
                } else {
                    // The device was already collected, so the stale entry is removed and a fresh
                    // device is built below.
                    deviceCache.remove(key);
                }
            }
        }
        // The lookup uses deviceId alone, while the caller's productKey still forms the cache key
        // the nested factory writes under.
        CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
        if (cameraInfo == null) {
            Logger.logError(TAG, "createIOTDevice failed. cameraInfo is null. productKey: " + productKey + ", iotId: " + deviceId);
            return null;
        }
        DeviceProductInfo product = cameraInfo.getProductInfo();

        // Device type picks the factory, matched exactly and case-sensitively against "NVR" or
        // "IPC"; any other value, null included, is logged and yields null with nothing cached.
        if (TextUtils.equals("NVR", product.getDeviceType())) {
            return NvrDeviceFactory.createDevice(cameraInfo, productKey, deviceId);
        } else if (TextUtils.equals("IPC", product.getDeviceType())) {
            return IpcDeviceFactory.createDevice(cameraInfo, productKey, deviceId);
        } else {
            Logger.logError(TAG, "createIOTDevice failed. device type not match. productKey: " + productKey + ", deviceName: " + product.getDeviceName() + ", manufacturerCode: " + product.getManufacturerCode() + ", deviceType: " + product.getDeviceType());
            return null;
        }
    }

    private static class IpcDeviceFactory {
        /**
         * Manufacturer code "03" builds through createIpcDevice and "22" through
         * createCameraDevice, and either result is cached under the key getOrCreateDevice checked;
         * any other code returns null without caching.
         */
        private static BaseIOTDevice createDevice(CameraInfo cameraInfo, String productKey, String deviceId) {
            synchronized (deviceCache) {
                String key = buildCacheKey(productKey, deviceId);
                DeviceProductInfo product = cameraInfo.getProductInfo();
                if (TextUtils.equals("03", product.getManufacturerCode())) {
                    BaseIOTDevice device = createIpcDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<>(device));
                    return device;
                } else if (TextUtils.equals("22", product.getManufacturerCode())) {
                    BaseIOTDevice device = createCameraDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<>(device));
                    return device;
                } else {
                    Logger.logError(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " + productKey + ", deviceName: " + product.getDeviceName() + ", manufacturerCode: " + product.getManufacturerCode() + ", deviceType: " + product.getDeviceType());
                    return null;
                }
            }
        }

        private static BaseIOTDevice createCameraDevice(CameraInfo cameraInfo) {
            DeviceProductInfo product = cameraInfo.getProductInfo();
            String iotId = cameraInfo.getIotId();
            String productKey;
            // The product info's own key wins; the device info key is used only when that one is
            // null or empty.
            if (!TextUtils.isEmpty(product.getProductKey())) {
                productKey = product.getProductKey();
            } else {
                productKey = cameraInfo.getDeviceInfo().getProductKey();
            }
            // This product key maps to ProductSpecificDevice before the sub-device check, so such
            // a device never becomes a SkyworthDevice or CommonDevice.
            if (TextUtils.equals("a1rUks7obOM", productKey)) {
                return new ProductSpecificDevice(productKey, iotId, cameraInfo.getNvrSettings().getProtocol());
            }
            // Only sub-devices become SkyworthDevice with the record cache seeded from the NVR
            // settings; the CommonDevice built for other cameras is not given that cache here.
            if (cameraInfo.isSubDevice()) {
                BaseIOTDevice device = new SkyworthDevice(productKey, iotId, cameraInfo.getNvrSettings().getProtocol());
                device.setRecordCache(cameraInfo.getNvrSettings());//从nvr信息中配置cache
                return device;
            } else {
                return new CommonDevice(productKey, iotId, cameraInfo.getNvrSettings().getProtocol());
            }
        }

        private static BaseIOTDevice createIpcDevice(CameraInfo cameraInfo) {
            DeviceProductInfo product = cameraInfo.getProductInfo();
            String iotId = cameraInfo.getIotId();
            String productKey;
            if (!TextUtils.isEmpty(product.getProductKey())) {
                productKey = product.getProductKey();
            } else {
                productKey = cameraInfo.getDeviceInfo().getProductKey();
            }
            // DeviceUtils.isSpecialProductKey chooses between the two control classes, and unlike
            // createCameraDevice no protocol is passed to either.
            if (DeviceUtils.isSpecialProductKey(productKey)) {
                return new SpecialIotDeviceControl(productKey, iotId);
            } else {
                return new IotDeviceControl(productKey, iotId);
            }
        }
    }

    private static class NvrDeviceFactory {
        private static BaseIOTDevice createDevice(CameraInfo cameraInfo, String productKey, String deviceId) {
            synchronized (deviceCache) {
                String key = buildCacheKey(productKey, deviceId);
                DeviceProductInfo product = cameraInfo.getProductInfo();
                // Codes "22" and "03" both go through createNvrDevice, so for NVRs the
                // manufacturer code only rejects unknown makers and never changes the class built.
                if (TextUtils.equals("22", product.getManufacturerCode())) {
                    NvrDevice device = createNvrDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<BaseIOTDevice>(device));
                    return device;
                } else if (TextUtils.equals("03", product.getManufacturerCode())) {
                    NvrDevice device = createNvrDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<BaseIOTDevice>(device));
                    return device;
                } else {
                    Logger.logError(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " + productKey + ", deviceName: " + product.getDeviceName() + ", manufacturerCode: " + product.getManufacturerCode() + ", deviceType: " + product.getDeviceType());
                    return null;
                }
            }
        }

        private static NvrDevice createNvrDevice(CameraInfo cameraInfo) {
            String iotId = cameraInfo.getIotId();
            DeviceProductInfo product = cameraInfo.getProductInfo();
            String productKey;
            if (!TextUtils.isEmpty(product.getProductKey())) {
                productKey = product.getProductKey();
            } else {
                productKey = cameraInfo.getDeviceInfo().getProductKey();
            }
            // Only this product key gets ProductSpecificNvrDevice, and every other NVR becomes a
            // plain NvrDevice; neither receives the NVR settings or a protocol.
            if (TextUtils.equals("a1IMxCxWJA3", productKey)) {
                return new ProductSpecificNvrDevice(productKey, iotId);
            }
            return new NvrDevice(productKey, cameraInfo.getIotId());
        }
    }

    private static String buildCacheKey(@NonNull String productKey, @NonNull String deviceKey) {
        return productKey + deviceKey;
    }
}
