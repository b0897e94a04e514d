package com.zennetra.picamera.copyaction;

/**
 * Copies a VGRect property the device left out from the default property set.
 */
public class VGRectCopyAction extends CopyAction {
}
