package com.zennetra.picamera.iotdevice;

public class IotDeviceManager {
}
