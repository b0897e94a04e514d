/*
 * Holds one enable flag for moving tracking, keyed "enable" for both Gson and JCP; toString labels
 * its output "JCPMovingTracker".
 */
package com.zennetra.picamera.config.sub;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class MovingTracker {
    @SerializedName(value = "enable")
    @JCPSerializedName(value = "enable")
    private int enable;
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "JCPMovingTracker{" +
                "enable=" + enable +
                '}';
    }
}
