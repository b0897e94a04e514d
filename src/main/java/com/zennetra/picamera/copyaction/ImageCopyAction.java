package com.zennetra.picamera.copyaction;

/**
 * Copies a Image property the device left out from the default property set.
 */
public class ImageCopyAction extends CopyAction {
}
