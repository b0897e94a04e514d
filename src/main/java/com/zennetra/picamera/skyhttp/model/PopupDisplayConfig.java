package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.ad.Banner2;

/**
 * A banner as the cloud's banner slots list it (image and action of ad.Banner2).
 */
public class PopupDisplayConfig extends Banner2 {
    /** How many times a day, and how many times in all, the banner may show on one device. */
    @SerializedName("dayDisplayNum")
    private int dayDisplayNum;
    @SerializedName("deviceDisplayNum")
    private int deviceDisplayNum;
    /** Seconds the banner stays before it hides itself. */
    @SerializedName("countdownSeconds")
    private int countdownSeconds;

    public int getDayDisplayNum() {
        return dayDisplayNum;
    }

    public int getDeviceDisplayNum() {
        return deviceDisplayNum;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }
}
