/*
 * Carries a single sound switch as an int under the JCPSerializedName key sounden, 0 until set.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class SoundAlarmSwitch {
    @JCPSerializedName("sounden")
    private int soundEnabled;

    public int getSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(int soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
