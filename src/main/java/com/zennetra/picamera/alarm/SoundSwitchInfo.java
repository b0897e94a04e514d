/*
 * Wraps the single sounden enable flag as an int with a plain getter and setter.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class SoundSwitchInfo  {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
