/*
 * Attaches one value of any type to a TimeItem; the no-argument constructor leaves it null.
 */
package com.zennetra.picamera.pvr;

public class ValueRecordItem<T> extends TimeItem {
    private T value;

    public ValueRecordItem() {

    }

    public ValueRecordItem(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
