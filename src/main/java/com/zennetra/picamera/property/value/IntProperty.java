package com.zennetra.picamera.property.value;

/**
 * An integer device property (switches, levels, modes).
 */
public class IntProperty extends DataHolder<Integer> {

    /** The value, or 0 when the device reported none. */
    public int getIntValue() {
        return value == null ? 0 : value;
    }
}
