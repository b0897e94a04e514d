package com.zennetra.picamera.iotdevice.xpt20;

public class Xpt20Device {
}
