package com.zennetra.picamera.copyaction;

/**
 * Copies a Capacity property the device left out from the default property set.
 */
public class CapacityCopyAction extends CopyAction {
}
