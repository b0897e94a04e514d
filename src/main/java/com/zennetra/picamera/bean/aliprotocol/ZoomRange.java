/*
 * Carries a zoom range as float min and max plus an int mode, bound to the JSON keys min, max and
 * mode. There is no constructor, so absent keys leave 0, and nothing here checks that min is at
 * most max.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ZoomRange {

    @SerializedName("min")
    private float minValue;
    @SerializedName("max")
    private float maxValue;
    @SerializedName("mode")
    private int mode;

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public int getMode() {
        return mode;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
