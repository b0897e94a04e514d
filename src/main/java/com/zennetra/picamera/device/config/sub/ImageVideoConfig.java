package com.zennetra.picamera.device.config.sub;

public class ImageVideoConfig {

}
