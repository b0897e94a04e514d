package com.zennetra.picamera.copyaction;

/**
 * Copies a HumanDetect property the device left out from the default property set.
 */
public class HumanDetectCopyAction extends CopyAction {
}
