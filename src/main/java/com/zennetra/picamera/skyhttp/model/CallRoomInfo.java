package com.zennetra.picamera.skyhttp.model;

public class CallRoomInfo {
}
