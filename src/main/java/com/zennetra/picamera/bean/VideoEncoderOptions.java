package com.zennetra.picamera.bean;

public class VideoEncoderOptions {
}
