package com.zennetra.picamera.iotdevice.xpt20;

public class DevicePropertyLoader {
}
