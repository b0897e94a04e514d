/*
 * Holds the sound switch flag under the key sounden as an int, exposed by one getter and one
 * setter.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * 声控开关配置
 */
public class SoundSwitchParam {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
