package com.zennetra.picamera.iotdevice.jcp;

public class JcpIotDevice {
}
