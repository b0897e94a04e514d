package com.zennetra.picamera.copyaction;

/**
 * Copies a Occlusion property the device left out from the default property set.
 */
public class OcclusionCopyAction extends CopyAction {
}
