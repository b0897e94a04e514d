package com.zennetra.picamera.copyaction;

/**
 * Copies a Location property the device left out from the default property set.
 */
public class LocationCopyAction extends CopyAction {
}
