package com.zennetra.picamera.property.value;

/**
 * One thing-model property as the device reports it: {"value": ..., "time": ...}.
 */
public class BoxedValue<T> {

    protected T value;

    /** When the device last set the value (ms since the epoch). */
    protected long time;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** A value is usable once the device has reported one. */
    public boolean isValid() {
        return value != null;
    }
}
