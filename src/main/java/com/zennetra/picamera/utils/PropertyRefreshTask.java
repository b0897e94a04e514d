package com.zennetra.picamera.utils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads a camera's properties again after a write of one alarm type, so the settings screen shows
 * what the camera now holds: the read runs off the main thread, the camera's cached state is
 * replaced, then onRefreshed and onFinish (or onError) come on the main thread.
 */
public class PropertyRefreshTask {
    private static final String TAG = "PropertyRefreshTask";

    public interface Callback {
        void onRefreshed(boolean success);

        void onError(String errorInfo);

        void onFinish();
    }

    private final String deviceId;
    private final int type;
    private final Callback callback;
    private Disposable disposable;

    public PropertyRefreshTask(String deviceId, int type, Callback callback) {
        this.deviceId = deviceId;
        this.type = type;
        this.callback = callback;
    }

    public void start() {
        disposable = Single.fromCallable(() -> {
            CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            if (cameraInfo == null) {
                return false;
            }
            BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
            DeviceProperty property = device.getPropertiesSync();
            if (property == null) {
                return false;
            }
            cameraInfo.setIpcState(property);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
            Logger.debug(TAG, "refreshed type " + type + ": " + success);
            callback.onRefreshed(success);
            callback.onFinish();
        }, e -> callback.onError(String.valueOf(e.getMessage())));
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
