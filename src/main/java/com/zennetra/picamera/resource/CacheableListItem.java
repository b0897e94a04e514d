package com.zennetra.picamera.resource;

public class CacheableListItem {
}
