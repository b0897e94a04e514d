package com.zennetra.picamera.property.value;

/**
 * A device property of any value type (a string, a config bean, an array of plans ...).
 */
public class DataHolder<T> extends BoxedValue<T> {

    public long getTimestamp() {
        return time;
    }

    /** The device supports the property when its reply carried a value for it. */
    public boolean isSupported() {
        return value != null;
    }
}
