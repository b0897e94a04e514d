package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.AliProtocolInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * After a custom alarm voice was pushed to a camera, reads the camera's CustomedVoice property
 * (up to MAX_TRIES times, INTERVAL_MS apart) until it reports that voice in use. onResult tells
 * whether it did, onFinish follows with the same outcome; onError on a failed read.
 */
public class VoiceRefreshTask {
    static final int MAX_TRIES = 5;
    static final long INTERVAL_MS = 1000;

    public interface RefreshCallback {
        void onResult(boolean refreshed);

        void onFinish(boolean success);

        void onError(String reason);
    }

    private final String deviceId;
    private final int alarmType;
    private final String voiceId;
    private final int triggerOrientation;
    private final RefreshCallback callback;
    private Disposable disposable;

    public VoiceRefreshTask(String deviceId, int alarmType, String voiceId, int triggerOrientation, RefreshCallback callback) {
        this.deviceId = deviceId;
        this.alarmType = alarmType;
        this.voiceId = voiceId;
        this.triggerOrientation = triggerOrientation;
        this.callback = callback;
    }

    public void start() {
        disposable = Observable.interval(0, INTERVAL_MS, TimeUnit.MILLISECONDS, Schedulers.io())
                .take(MAX_TRIES)
                .map(tick -> reportsVoice())
                .takeUntil(found -> found)
                .lastOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    callback.onResult(found);
                    callback.onFinish(found);
                }, e -> callback.onError(String.valueOf(e.getMessage())));
    }

    private boolean reportsVoice() {
        CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
        if (cameraInfo == null) {
            return false;
        }
        DeviceProperty property = IotDeviceFactory.createDevice(cameraInfo).getPropertiesSync();
        if (!(property instanceof DeviceProperties)) {
            return false;
        }
        cameraInfo.setIpcState(property);
        DeviceProperties properties = (DeviceProperties) property;
        if (properties.getCustomedVoice() == null || properties.getCustomedVoice().getValue() == null) {
            return false;
        }
        for (AliProtocolInfo info : properties.getCustomedVoice().getValue()) {
            if (info != null && info.getStatus() != 0 && TextUtils.equals(info.getVoiceId(), voiceId)) {
                return true;
            }
        }
        return false;
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
