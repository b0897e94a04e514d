package com.zennetra.picamera.copyaction;

/**
 * Copies a VGLine property the device left out from the default property set.
 */
public class VGLineCopyAction extends CopyAction {
}
