package com.zennetra.picamera.capability;

public class CapacityChecker {
}
