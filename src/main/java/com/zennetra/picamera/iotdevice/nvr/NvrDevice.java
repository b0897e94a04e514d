package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.iotdevice.xpt20.Xpt20Device;

/**
 * An NVR: a SKYWORTH2.0 device whose channels are cameras of their own.
 */
public class NvrDevice extends Xpt20Device {

    public NvrDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
