package com.zennetra.picamera.model.devicesetting;

/**
 * A device property reply or asset that can't be read into its property class.
 */
public class DevicePropertyException extends RuntimeException {
    public DevicePropertyException(String message) {
        super(message);
    }

    public DevicePropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
