/*
 * Builds a capability view over another device's model, version, ability info and device type,
 * while always reporting the device as flagged and hiding vgline and vgrect.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.iotdevice.IotDevice;

public class CustomDeviceCapacity extends CommonDeviceCapacity {
    /**
     * device is dereferenced immediately, so it must not be null.
     */
    public CustomDeviceCapacity(String did, IotDevice device) {
        super(did);
        setModel(device.getModel());
        setVersion(device.getVersion());
        setAbilityInfo(device.getAbilityInfo());
        setDeviceType(device.getDeviceType());
    }

    @Override
    public boolean isDeviceFlagged() {
        return true;
    }

    @Override
    public boolean hasVgline() {
        return false;
    }

    @Override
    public boolean hasVgrect() {
        return false;
    }
}
