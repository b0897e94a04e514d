package com.zennetra.picamera.iotdevice.nvr;

public class ChannelQueryResult {
}
