package com.zennetra.picamera.device.config;

public class NetworkInfo {

}
