/*
 * Stores the sounden flag as an int, and the getter and setter pass it through unchanged.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class SoundSwitchState {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
