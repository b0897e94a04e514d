/*
 * Same shape and key as SoundAlarmSwitch, one int under sounden that is 0 until set, kept as a
 * separate type.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class SoundDetectSwitch {
    @JCPSerializedName("sounden")
    private int soundEnabled;

    public int getSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(int soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
