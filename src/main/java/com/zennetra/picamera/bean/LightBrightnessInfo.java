package com.zennetra.picamera.bean;

public class LightBrightnessInfo {
    @com.google.gson.annotations.SerializedName("brightnessmode")
    private int brightnessMode;
    private int brightness;

    public void setBrightnessMode(int brightnessMode) { this.brightnessMode = brightnessMode; }
    public int getBrightnessMode() { return brightnessMode; }
    public void setBrightness(int brightness) { this.brightness = brightness; }
    public int getBrightness() { return brightness; }
}
