package com.zennetra.picamera.copyaction;

/**
 * Copies a Int property the device left out from the default property set.
 */
public class IntCopyAction extends CopyAction {
}
