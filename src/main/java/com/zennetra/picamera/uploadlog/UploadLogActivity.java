package com.zennetra.picamera.uploadlog;

public class UploadLogActivity {
}
