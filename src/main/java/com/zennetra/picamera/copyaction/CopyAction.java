package com.zennetra.picamera.copyaction;

/**
 * Copies one property holder when a property set is filled from another (DeviceProperty.mergeFrom).
 */
public interface CopyAction {
    Object copy(Object source);
}
