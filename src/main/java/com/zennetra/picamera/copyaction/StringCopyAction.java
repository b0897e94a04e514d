package com.zennetra.picamera.copyaction;

/**
 * Copies a String property the device left out from the default property set.
 */
public class StringCopyAction extends CopyAction {
}
