package com.zennetra.picamera.tvtelephonecall;

public class VideoCallingActivity {
}
