package com.zennetra.picamera.iotdevice;

/**
 * What a device reaches over one channel (cloud or local): its id and what it can do.
 */
public interface IotChannel {
    String getDeviceId();
}
