/*
 * Holds video image values as ints under JCP keys. It can be built empty or from an ImageSettings
 * response. It differs from alarm.ImageConfig in three ways: no key sets isMustExists to false,
 * there is no stren field, and there is no copy constructor. The ImageSettings constructor fills
 * bright, contrast, saturation, sharpness and reverse; the other six fields stay 0 until set.
 * VIDEO_KEY is a public string constant.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.ImageSettings;
import com.zennetra.picamera.utils.ProtocolUtils;

public class VideoConfig {
    /**
     * VIDEO_KEY is not read anywhere in this class.
     */
    public static final String VIDEO_KEY = "vicfg";

    /**
     * The level constants are not read by this class, and the setters do not check values against
     * them.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    /**
     * Every key here keeps the annotation's default isMustExists setting.
     */
    @JCPSerializedName(value = "reverse")
    private int reverse;
    @JCPSerializedName(value = "bright")
    private int bright;
    @JCPSerializedName(value = "contrast")
    private int contrast;
    @JCPSerializedName(value = "saturation")
    private int saturation;
    @JCPSerializedName(value = "sharpness")
    private int sharpness;
    @JCPSerializedName(value = "brightlevel")
    private int brightLevel;
    @JCPSerializedName(value = "nightluma")
    private int nightLuma;
    @JCPSerializedName(value = "lampfrequency")
    private int lampFrequency;
    @JCPSerializedName(value = "hue")
    private int hue;
    @JCPSerializedName(value = "suppress")
    private int suppress;
    @JCPSerializedName(value = "gain")
    private int gain;

    public VideoConfig(){

    }

    /**
     * A null argument returns at once and leaves all fields 0. brightLevel, nightLuma,
     * lampFrequency, hue, suppress and gain are never filled here.
     */
    public VideoConfig(ImageSettings imageSettings) {
        if (imageSettings == null) return;
        this.bright = imageSettings.getBrightness();
        this.contrast = imageSettings.getContrast();
        this.saturation = imageSettings.getSaturation();
        this.sharpness = imageSettings.getSharpness();
        // The flip value goes through ProtocolUtils.convertFlipToJcp, the same conversion
        // alarm.ImageConfig uses, so reverse holds the converted code.
        this.reverse = ProtocolUtils.convertFlipToJcp(imageSettings.getFlip());
    }

    /**
     * The getters return the stored ints unchanged.
     */
    public int getBright() {
        return bright;
    }

    public int getBrightLevel() {
        return brightLevel;
    }

    public int getContrast() {
        return contrast;
    }

    public int getGain() {
        return gain;
    }

    public int getHue() {
        return hue;
    }

    public int getLampFrequency() {
        return lampFrequency;
    }

    public int getNightLuma() {
        return nightLuma;
    }

    public int getReverse() {
        return reverse;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getSuppress() {
        return suppress;
    }

    /**
     * The setters store any int without checking a range.
     */
    public void setBright(int bright) {
        this.bright = bright;
    }

    public void setBrightLevel(int brightLevel) {
        this.brightLevel = brightLevel;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setLampFrequency(int lampFrequency) {
        this.lampFrequency = lampFrequency;
    }

    public void setNightLuma(int nightLuma) {
        this.nightLuma = nightLuma;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public void setSuppress(int suppress) {
        this.suppress = suppress;
    }

    /**
     * The labels use the lowercase JCP key names. The output lists ten fields and leaves out gain.
     */
    @Override
    public String toString() {
        return "VideoConfig{" +
                "nightluma=" + nightLuma +
                ", bright=" + bright +
                ", contrast=" + contrast +
                ", hue=" + hue +
                ", saturation=" + saturation +
                ", sharpness=" + sharpness +
                ", lampfrequency=" + lampFrequency +
                ", reverse=" + reverse +
                ", brightlevel=" + brightLevel +
                ", suppress=" + suppress +
                '}';
    }

}
