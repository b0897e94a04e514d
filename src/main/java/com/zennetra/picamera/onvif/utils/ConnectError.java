package com.zennetra.picamera.onvif.utils;

/**
 * Why joining a Wi-Fi access point failed.
 */
public class ConnectError {

    public static final int NETWORK_UNAVAILABLE = 1;
    public static final int WIFI_DISABLED = 2;

    private final int code;
    private final String message;

    public ConnectError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConnectError{" + code + ", " + message + "}";
    }
}
