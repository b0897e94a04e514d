package com.zennetra.picamera.bean;

public class AudioConfig {
}
