package com.zennetra.picamera.copyaction;

/** Copy action named by DeviceProperties fields: a new holder with a copy of the array. */
public class PlanCopyAction extends ArrayCopyAction {
}
