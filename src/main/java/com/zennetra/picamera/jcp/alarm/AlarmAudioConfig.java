package com.zennetra.picamera.jcp.alarm;

public class AlarmAudioConfig {

}
