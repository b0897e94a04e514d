package com.zennetra.picamera.device.property;

import com.zennetra.picamera.property.value.DataHolder;

/**
 * A storage capacity property; the value is a size in MB.
 */
public class CapacityProperty extends DataHolder<Double> {
}
