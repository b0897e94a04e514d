package com.zennetra.picamera.iotdevice.xpt20;

/**
 * The JCP camera of product key a1rUks7obOM, told apart from the other JCP cameras by its class.
 */
public class ProductSpecificDevice extends CommonDevice {

    public ProductSpecificDevice(String productKey, String iotId, String protocolName) {
        super(productKey, iotId, protocolName);
    }
}
