package com.zennetra.picamera.copyaction;

/**
 * Copies a TimeZone property the device left out from the default property set.
 */
public class TimeZoneCopyAction extends CopyAction {
}
