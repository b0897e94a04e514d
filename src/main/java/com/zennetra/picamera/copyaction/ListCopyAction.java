package com.zennetra.picamera.copyaction;

/**
 * Copies a List property the device left out from the default property set.
 */
public class ListCopyAction extends CopyAction {
}
