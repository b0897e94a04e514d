package com.zennetra.picamera.copyaction;

/**
 * Copies a Reboot property the device left out from the default property set.
 */
public class RebootCopyAction extends CopyAction {
}
