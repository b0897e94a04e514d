package com.zennetra.picamera.videorecord;

public class VideoRecordActivity {
}
