package com.zennetra.picamera.capability;

import android.util.SparseArray;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.IotChannel;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ability.AbilityInfo;
import com.zennetra.picamera.iotdevice.ability.AbilityResponseInfo;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvr.ChannelValidator;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.utils.CameraSyncTask;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import retrofit2.Response;

/**
 * Loads what a camera can do (its capacity) and keeps it on the CameraInfo
 * (getIotDevice(), a CommonDeviceCapacity). The abilities come from the cloud's ability service;
 * when it has none for the device, from the device class's own capacity asset. The result says
 * whether abilities were found. The screens ask for it under several names; they are one call.
 */
public final class CapacityChecker {
    private static final String TAG = "CapacityChecker";

    private CapacityChecker() {
    }

    public static Single<Boolean> requestCapacity(final CameraInfo cameraInfo) {
        return Single.fromCallable(() -> loadCapacity(cameraInfo));
    }

    public static Single<Boolean> checkCapacity(CameraInfo cameraInfo) { return requestCapacity(cameraInfo); }
    public static Single<Boolean> requestDeviceCapacity(CameraInfo cameraInfo) { return requestCapacity(cameraInfo); }
    public static Single<Boolean> checkDeviceCapacity(CameraInfo cameraInfo) { return requestCapacity(cameraInfo); }
    public static Single<Boolean> check(CameraInfo cameraInfo) { return requestCapacity(cameraInfo); }
    public static Single<Boolean> queryCapacity(CameraInfo cameraInfo) { return requestCapacity(cameraInfo); }

    /**
     * Loads the capacity unless the camera already holds one with abilities. Blocking: call it off
     * the main thread.
     */
    public static boolean loadCapacity(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return false;
        }
        // A two-lens camera's lenses are of its model (the session gives them no product facts of
        // their own): each lens's capacity is loaded with the camera's, as the live panel reads the
        // focused lens's.
        SparseArray<CameraInfo> lenses = cameraInfo.getChildCameras();
        if (lenses != null && cameraInfo.isBinocular()) {
            for (int i = 0; i < lenses.size(); i++) {
                loadCapacity(lenses.valueAt(i), cameraInfo.getProductInfo());
            }
        }
        return loadCapacity(cameraInfo, cameraInfo.getProductInfo());
    }

    private static boolean loadCapacity(CameraInfo cameraInfo, DeviceProductInfo product) {
        IotDevice current = cameraInfo.getIotDevice();
        if (current != null && current.hasAbilityInfo()) {
            return true;
        }
        CommonDeviceCapacity capacity = new CommonDeviceCapacity(cameraInfo.getIotId());
        AbilityInfo info = fetchCloudAbilities(product, cameraInfo.getDeviceInfo());
        if (info != null) {
            capacity.setAbilityInfo(info);
        } else {
            BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
            IotChannel local = device == null ? null : device.createLocalChannel();
            if (local instanceof CommonDeviceCapacity) {
                capacity = (CommonDeviceCapacity) local;
            }
        }
        if (product != null) {
            capacity.setDeviceType(product.getDeviceType());
        }
        cameraInfo.setIotDevice(capacity);
        return capacity.hasAbilityInfo();
    }

    private static AbilityInfo fetchCloudAbilities(DeviceProductInfo product, AliDeviceInfo device) {
        if (product == null || product.getDeviceType() == null || product.getInsideModel() == null) {
            return null;
        }
        try {
            Response<AbilityResponseInfo> response = ApiClient.getService()
                    .getDeviceAbility(product.getDeviceType(), product.getInsideModel(),
                            device == null ? null : device.getFirmwareVersion()).execute();
            AbilityResponseInfo body = response.body();
            if (response.isSuccessful() && body != null && body.isSuccess()
                    && body.getAbilityMap() != null && !body.getAbilityMap().isEmpty()) {
                return AbilityResponseInfo.createFromMap(body.getAbilityMap());
            }
        } catch (Exception e) {
            Logger.w(TAG, "device ability request failed: " + e);
        }
        return null;
    }

    /** The catalogue details of a device (model names), as the session knows them. */
    public static Single<RxResponse<DeviceInfo2>> queryDeviceInfo(final String productKey, final String deviceName) {
        return Single.fromCallable(() -> {
            RxResponse<DeviceInfo2> response = new RxResponse<>();
            CameraInfo camera = findByName(productKey, deviceName);
            if (camera == null) {
                response.setCode(404);
                response.setMessage("device not found: " + deviceName);
                return response;
            }
            DeviceInfo2 info = new DeviceInfo2();
            info.setIotId(camera.getIotId());
            info.setProductKey(productKey);
            info.setDeviceName(deviceName);
            info.setNickName(camera.getDeviceInfo().getNickName());
            DeviceProductInfo product = camera.getProductInfo();
            if (product != null) {
                info.setModelName(product.getModelName());
                info.setProductModel(product.getProductModel());
            }
            response.setCode(200);
            response.setSuccess(true);
            response.setData(info);
            return response;
        });
    }

    public static Single<RxResponse<DeviceInfo2>> fetchDeviceInfo(String productKey, String deviceName) { return queryDeviceInfo(productKey, deviceName); }
    public static Single<RxResponse<DeviceInfo2>> requestDeviceInfo(String productKey, String deviceName) { return queryDeviceInfo(productKey, deviceName); }

    private static CameraInfo findByName(String productKey, String deviceName) {
        for (CameraInfo c : App.getInstance().getSessionHolder().getCameras()) {
            if (c.getDeviceInfo() != null && deviceName != null && deviceName.equals(c.getDeviceName())
                    && (productKey == null || productKey.equals(c.getProductKey()))) {
                return c;
            }
        }
        return null;
    }

    /**
     * The channel cameras of an NVR (or the lenses of a two-lens camera), keyed by channel, each
     * with its capacity loaded. Fails when the device has none.
     */
    public static Single<RxResponse<SparseArray<CameraInfo>>> requestSubDevices(final CameraInfo parent) {
        return Single.fromCallable(() -> {
            RxResponse<SparseArray<CameraInfo>> response = new RxResponse<>();
            SparseArray<CameraInfo> children = parent == null ? null : parent.getChildCameras();
            if ((children == null || children.size() == 0) && parent != null && parent.isNvrType()) {
                children = joinChannels(parent);
            }
            if (children == null || children.size() == 0) {
                response.setCode(404);
                response.setMessage("no channel cameras");
                return response;
            }
            for (int i = 0; i < children.size(); i++) {
                if (parent.isBinocular()) {
                    loadCapacity(children.valueAt(i), parent.getProductInfo());
                } else {
                    loadCapacity(children.valueAt(i));
                }
            }
            response.setCode(200);
            response.setSuccess(true);
            response.setData(children);
            return response;
        });
    }

    /**
     * Joins an NVR's channel cameras to it, as the IoT service lists the devices under it (they are
     * not bound to the account: a channel not in the session yet is added, with its product facts).
     * Each gets the NVR as parent, its channel number and state.
     */
    private static SparseArray<CameraInfo> joinChannels(CameraInfo nvr) {
        List<DeviceInfo2> listed = DeviceApi.getSubDevices(nvr.getIotId(), 64);
        SparseArray<CameraInfo> channels = new SparseArray<>();
        if (listed == null) {
            return channels;
        }
        List<CameraInfo> session = App.getInstance().getSessionHolder().getCameras();
        for (DeviceInfo2 info : listed) {
            CameraInfo camera = App.getInstance().getSessionHolder().getCameraByDn(info.getDeviceName());
            if (camera == null) {
                AliDeviceInfo device = new AliDeviceInfo();
                device.setIotId(info.getIotId());
                device.setProductKey(info.getProductKey());
                device.setDeviceName(info.getDeviceName());
                device.setNickName(info.getNickName());
                device.setNodeType("SUB");
                device.setStatus(info.getStatus());
                camera = new CameraInfo(device);
                new CameraSyncTask(Collections.singletonList(camera)).run();
                synchronized (session) {
                    session.add(camera);
                }
            }
            camera.setParent(nvr);
            camera.setChannelIndex(info.getChannel());
            camera.setDeviceState(new SubDeviceInfo(info.getNickName(), true));
            channels.put(info.getChannel(), camera);
        }
        // matched to the NVR's channels and each channel's state asked of it (ChannelValidator)
        ChannelValidator validator = new ChannelValidator();
        SparseArray<DeviceInfo2> matched = validator.matchChannels(nvr, listed);
        if (matched != null) {
            nvr.setDeviceMap(matched);
            validator.validateChannels(matched);
        }
        nvr.setChildCameras(channels);
        return channels;
    }

    public static Single<RxResponse<SparseArray<CameraInfo>>> requestSubDeviceInfo(CameraInfo parent) { return requestSubDevices(parent); }
    public static Single<RxResponse<SparseArray<CameraInfo>>> queryNvrChannelInfo(CameraInfo parent) { return requestSubDevices(parent); }
}
