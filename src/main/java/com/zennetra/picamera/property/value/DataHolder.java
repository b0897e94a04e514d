package com.zennetra.picamera.property.value;

/**
 * One thing-model property as the device reports it: its value and the time (ms) it was set.
 */
public class DataHolder<T> {
    private T value;
    private long time;

    public DataHolder() {
    }

    public DataHolder(T value, long time) {
        this.value = value;
        this.time = time;
    }

    public T getValue() { return value; }
    public void setValue(T value) { this.value = value; }
    public T getData() { return value; }
    public void setData(T value) { this.value = value; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getTimestamp() { return time; }
    public void setTimestamp(long time) { this.time = time; }
    public void setUpdateTime(long time) { this.time = time; }

    /** The device reports this property (it has a value). */
    public boolean isSupported() { return value != null; }
    public boolean isValid() { return value != null; }
    public boolean isEnabled() { return value != null; }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
