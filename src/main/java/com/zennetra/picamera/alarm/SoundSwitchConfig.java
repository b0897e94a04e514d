/*
 * Carries one int, the sound switch enable flag under the key sounden, with a plain getter and
 * setter.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * 声控开关配置
 */
public class SoundSwitchConfig {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
