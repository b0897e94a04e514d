package com.zennetra.picamera.copyaction;

/**
 * Copies a Plan property the device left out from the default property set.
 */
public class PlanCopyAction extends CopyAction {
}
