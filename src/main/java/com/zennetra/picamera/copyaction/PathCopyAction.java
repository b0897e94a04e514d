package com.zennetra.picamera.copyaction;

/**
 * Copies a Path property the device left out from the default property set.
 */
public class PathCopyAction extends CopyAction {
}
