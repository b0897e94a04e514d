/*
 * Holds a single night-face mode int under the JCP key "nightfacemode"; it can be built empty or
 * with the mode given directly.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class NightFaceConfig {
    @JCPSerializedName(value = "nightfacemode")
    private int nightFaceMode;

    public NightFaceConfig(){

    }

    public NightFaceConfig(int nightFaceMode) {
        this.nightFaceMode = nightFaceMode;
    }

    public int getNightFaceMode() {
        return nightFaceMode;
    }

    public void setNightFaceMode(int nightFaceMode) {
        this.nightFaceMode = nightFaceMode;
    }

}
