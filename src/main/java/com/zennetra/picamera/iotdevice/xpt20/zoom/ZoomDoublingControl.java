package com.zennetra.picamera.iotdevice.xpt20.zoom;

public class ZoomDoublingControl {
}
