package com.zennetra.picamera.bean.response.option;

public class OptionRange {
    private int max;
    private int min;

    public int getMax() { return max; }
    public int getMin() { return min; }
    public void setMin(int min) { this.min = min; }
    public void setMax(int max) { this.max = max; }
}
