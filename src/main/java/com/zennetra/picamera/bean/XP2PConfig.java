package com.zennetra.picamera.bean;

public class XP2PConfig {
}
