package com.zennetra.picamera.copyaction;

/**
 * Copies a Motion property the device left out from the default property set.
 */
public class MotionCopyAction extends CopyAction {
}
