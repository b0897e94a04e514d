package com.zennetra.picamera.bean.response.option;

/**
 * The range an option's value may take.
 */
public class OptionRange {
    private int min;
    private int max;

    public int getMin() { return min; }
    public void setMin(int min) { this.min = min; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }

    public boolean contains(int value) {
        return value >= min && value <= max;
    }
}
