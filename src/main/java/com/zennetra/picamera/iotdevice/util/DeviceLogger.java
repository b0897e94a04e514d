package com.zennetra.picamera.iotdevice.util;

import android.util.Log;

/**
 * Logs a device or device property that a screen can't use (null, of another class, or not
 * supported), naming where it happened.
 */
public final class DeviceLogger {
    private DeviceLogger() {
    }

    private static String describe(Object subject) {
        return subject == null ? "null" : subject.getClass().getName();
    }

    public static void log(String tag, Object subject, String where) {
        Log.i(tag, where + ": " + describe(subject));
    }

    public static void warn(String tag, Object subject, String where) {
        Log.w(tag, where + ": unexpected " + describe(subject));
    }

    public static void logError(String tag, Object subject, String where) {
        Log.e(tag, where + ": unexpected " + describe(subject));
    }

    public static void logWarning(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void warnUnexpected(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnexpected(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnexpectedType(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnexpectedDevice(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logTypeMismatch(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logInvalid(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logInvalidProperty(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logPropertyError(String tag, Object subject, String where) { logError(tag, subject, where); }
    public static void logDeviceError(String tag, Object subject, String where) { logError(tag, subject, where); }
    public static void logDeviceWarning(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnsupported(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnsupportedDevice(String tag, Object subject, String where) { warn(tag, subject, where); }
    public static void logUnsupportedProperty(String tag, Object subject, String where) { warn(tag, subject, where); }
}
