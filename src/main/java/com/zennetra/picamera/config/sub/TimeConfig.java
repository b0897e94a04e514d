/*
 * Holds device time settings: a time-zone int, the epoch time in seconds and a show flag, each
 * under its JCP key.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class TimeConfig {
    @JCPSerializedName(value = "tz")
    private int tz;
    /**
     * A long keeps the seconds count from overflowing, as an int would past 2^31 - 1 seconds after
     * the epoch.
     */
    @JCPSerializedName(value = "epoch_secs")
    private long epochSecs;
    @JCPSerializedName(value = "show_en")
    private int showEn;

    public long getEpochSecs() {
        return epochSecs;
    }

    public int getShowEn() {
        return showEn;
    }

    public int getTz() {
        return tz;
    }

    public void setEpochSecs(long epochSecs) {
        this.epochSecs = epochSecs;
    }

    public void setShowEn(int showEn) {
        this.showEn = showEn;
    }

    public void setTz(int tz) {
        this.tz = tz;
    }
}
