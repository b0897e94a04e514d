package com.zennetra.picamera.device.property;

import com.zennetra.picamera.property.value.DataHolder;

/**
 * A storage capacity property, in MB as the device reports it.
 */
public class CapacityProperty extends DataHolder<Double> {

    public double getMegabytes() {
        Double v = getValue();
        return v == null ? 0 : v;
    }

    public long getBytes() {
        return (long) (getMegabytes() * 1024 * 1024);
    }
}
