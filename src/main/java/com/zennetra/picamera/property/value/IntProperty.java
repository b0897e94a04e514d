package com.zennetra.picamera.property.value;

/**
 * An int thing-model property (switches, levels, modes, indexes). Reads 0 while unset.
 */
public class IntProperty extends DataHolder<Integer> {

    public IntProperty() {
    }

    public IntProperty(int value, long time) {
        super(value, time);
    }

    public int getIntValue() {
        Integer v = getValue();
        return v == null ? 0 : v;
    }

    public int getIndex() {
        return getIntValue();
    }

    public boolean isOn() {
        return getIntValue() == 1;
    }
}
