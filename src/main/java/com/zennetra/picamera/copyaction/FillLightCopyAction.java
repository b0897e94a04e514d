package com.zennetra.picamera.copyaction;

/**
 * Copies a FillLight property the device left out from the default property set.
 */
public class FillLightCopyAction extends CopyAction {
}
