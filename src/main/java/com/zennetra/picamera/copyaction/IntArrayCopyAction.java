package com.zennetra.picamera.copyaction;

/**
 * Copies a IntArray property the device left out from the default property set.
 */
public class IntArrayCopyAction extends CopyAction {
}
