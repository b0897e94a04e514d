package com.zennetra.picamera.copyaction;

/** Copy action named by DeviceProperties fields: a new holder with the same value. */
public class MotionCopyAction extends HolderCopyAction {
}
