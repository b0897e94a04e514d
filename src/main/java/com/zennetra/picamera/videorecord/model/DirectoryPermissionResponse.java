package com.zennetra.picamera.videorecord.model;

public class DirectoryPermissionResponse {
}
