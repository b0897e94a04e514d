/*
 * Callbacks for ownership, an updated device capacity and a new device name.
 */
package com.zennetra.picamera.nvr.listener;

public interface OwnerListener {
    void setDeviceOwner(boolean isOwner);

    void onDeviceCapacityUpdated();

    void onDeviceNameChanged(String newName);
}
