package com.zennetra.picamera.iotdevice.xpt20;

/**
 * A thing-model camera of one of the product keys DeviceUtils marks as special.
 */
public class SpecialIotDeviceControl extends IotDeviceControl {

    public SpecialIotDeviceControl(String productKey, String deviceId) {
        super(productKey, deviceId);
    }
}
