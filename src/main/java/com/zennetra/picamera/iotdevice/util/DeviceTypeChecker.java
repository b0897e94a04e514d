package com.zennetra.picamera.iotdevice.util;

import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;

/**
 * Tells whether a device property state is the full camera property set (DeviceProperties, what
 * CameraSettings devices report) that the settings and live screens read.
 */
public final class DeviceTypeChecker {
    private DeviceTypeChecker() {
    }

    public static boolean isDeviceProperties(Object property) {
        return property instanceof DeviceProperties;
    }

    public static boolean isCameraSettingsDevice(Object property) {
        return property instanceof CameraSettingsDevice;
    }

    public static boolean isDeviceProperty(Object p) { return isDeviceProperties(p); }
    public static boolean isIpcState(Object p) { return isDeviceProperties(p); }
    public static boolean isCameraSettings(Object p) { return isDeviceProperties(p); }
    public static boolean isCameraSettingsState(Object p) { return isDeviceProperties(p); }
    public static boolean isCameraType(Object p) { return isDeviceProperties(p); }
    public static boolean isSettingsDevice(Object p) { return isDeviceProperties(p); }
    public static boolean isSupported(Object p) { return isDeviceProperties(p); }
    public static boolean isSupportedPvr(Object p) { return isDeviceProperties(p); }
    public static boolean isValid(Object p) { return isDeviceProperties(p); }
    public static boolean isValidProperty(Object p) { return isDeviceProperties(p); }
}
