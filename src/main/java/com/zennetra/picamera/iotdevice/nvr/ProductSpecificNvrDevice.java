package com.zennetra.picamera.iotdevice.nvr;

/**
 * The NVR of product key a1IMxCxWJA3, told apart from the other NVRs by its class.
 */
public class ProductSpecificNvrDevice extends NvrDevice {

    public ProductSpecificNvrDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
