package com.zennetra.picamera.iotdevice.xpt20;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a camera's properties from the device (through the device class IotDeviceFactory gives
 * it), keeps them on the CameraInfo (getIpcState) and reports them on the main thread: to the
 * caller's callback and to the listeners registered for that camera. The screens ask for a load
 * under several names; they are one call.
 */
public final class DevicePropertyLoader {
    private static final DevicePropertyLoader INSTANCE = new DevicePropertyLoader();

    /** Result of one load; the loader calls every success method, each does nothing unless overridden. */
    public interface PropertyCallback {
        default void onSuccess(@NonNull DeviceProperty property) {
        }

        default void onLoaded(@NonNull DeviceProperty property) {
        }

        default void onPropertySuccess(@NonNull DeviceProperty property) {
        }

        void onFailed();
    }

    public interface DeviceSettingsCallback extends PropertyCallback {
    }

    public interface LoadCallback extends PropertyCallback {
    }

    /** Told whenever the properties of a camera it listens to are loaded. */
    public interface DevicePropertyListener {
        void onDevicePropertyUpdate(@NonNull String productKey, @NonNull String iotId, @NonNull DeviceProperty property);
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<DevicePropertyListener>> listeners = new ConcurrentHashMap<>();

    private DevicePropertyLoader() {
    }

    public static DevicePropertyLoader getInstance() {
        return INSTANCE;
    }

    public void load(final CameraInfo cameraInfo, final PropertyCallback callback) {
        executor.execute(() -> {
            DeviceProperty property = null;
            if (cameraInfo != null) {
                BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
                property = device == null ? null : device.getPropertiesSync();
            }
            final DeviceProperty result = property;
            mainHandler.post(() -> deliver(cameraInfo, result, callback));
        });
    }

    private void deliver(CameraInfo cameraInfo, DeviceProperty property, PropertyCallback callback) {
        if (property == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        cameraInfo.setIpcState(property);
        if (callback != null) {
            callback.onSuccess(property);
            callback.onLoaded(property);
            callback.onPropertySuccess(property);
        }
        List<DevicePropertyListener> list = listeners.get(cameraInfo.getIotId());
        if (list != null) {
            for (DevicePropertyListener l : list) {
                l.onDevicePropertyUpdate(cameraInfo.getProductKey(), cameraInfo.getIotId(), property);
            }
        }
    }

    public void loadProperties(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }
    public void loadProperty(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }
    public void requestProperty(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }
    public void requestProperties(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }
    public void loadDeviceSettings(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }
    public void loadDeviceProperty(CameraInfo cameraInfo, PropertyCallback callback) { load(cameraInfo, callback); }

    public void addPropertyListener(String iotId, DevicePropertyListener listener) {
        if (iotId == null || listener == null) {
            return;
        }
        List<DevicePropertyListener> list = listeners.computeIfAbsent(iotId, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void addPropertyListener(CameraInfo cameraInfo, DevicePropertyListener listener) {
        if (cameraInfo != null) {
            addPropertyListener(cameraInfo.getIotId(), listener);
        }
    }

    public void removePropertyListener(DevicePropertyListener listener) {
        for (List<DevicePropertyListener> list : new ArrayList<>(listeners.values())) {
            list.remove(listener);
        }
    }
}
