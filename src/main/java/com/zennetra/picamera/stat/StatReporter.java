package com.zennetra.picamera.stat;

public class StatReporter {
}
