package com.zennetra.picamera.newcamera.common;

import android.text.TextUtils;

/**
 * How the phone hands the Wi-Fi name and password to the camera: a QR code the camera reads from
 * the phone screen, or a sound wave it hears. The value is the product's network config mode.
 */
public enum SetupMethod {
    QR_CODE("QRCode"),
    ACOUSTIC("SoundWave");

    private final String value;

    SetupMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The method named by a config mode (value or name, any case); QR_CODE for anything else.
     */
    public static SetupMethod fromValue(String value) {
        for (SetupMethod method : values()) {
            if (TextUtils.equals(method.value.toLowerCase(), value == null ? null : value.toLowerCase())
                    || method.name().equalsIgnoreCase(value)) {
                return method;
            }
        }
        return QR_CODE;
    }
}
