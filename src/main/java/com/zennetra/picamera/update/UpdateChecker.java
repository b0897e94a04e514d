package com.zennetra.picamera.update;

public class UpdateChecker {
}
