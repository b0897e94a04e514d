/*
 * Holds two switch values, one tagged for the JCP key enable and one for the Gson key xptEnable.
 */
package com.zennetra.picamera.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class XptSwitch {
    @JCPSerializedName("enable")
    private int enable;
    @SerializedName("xptEnable")
    private int xptEnable;

    /**
     * xptEnable starts at 1 while enable starts at 0; Gson calls this no-argument constructor, so
     * a JSON payload without xptEnable keeps the 1.
     */
    public XptSwitch() {
        this.xptEnable = 1;
    }

    public int getEnable() {
        return this.enable;
    }

    public int getXptEnable() {
        return this.xptEnable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setXptEnable(int xptEnable) {
        this.xptEnable = xptEnable;
    }
}
