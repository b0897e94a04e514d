/*
 * Holds image-tuning values as ints, each keyed by a JCPSerializedName name. An instance is built
 * empty, from an ImageSettings response, or as a field-by-field copy of another ImageConfig. After
 * construction, the getters and setters read and write the fields directly with no range checks.
 * Building from ImageSettings fills only bright, contrast, saturation, sharpness, reverse and
 * stren; brightLevel, nightLuma, lampFrequency, hue, suppress and gain keep their default 0 until
 * set.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.utils.ProtocolUtils;

public class ImageConfig {
    /**
     * Nothing in this class reads the level constants. DEFAULT_LEVEL has the same value as
     * LEVEL_1.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int DEFAULT_LEVEL = 1;

    /**
     * reverse is the only key here that keeps the annotation's default isMustExists setting; every
     * other key sets it to false.
     */
    @JCPSerializedName(value = "reverse")
    private int reverse;
    @JCPSerializedName(value = "bright", isMustExists = false)
    private int bright;
    @JCPSerializedName(value = "contrast", isMustExists = false)
    private int contrast;
    @JCPSerializedName(value = "saturation", isMustExists = false)
    private int saturation;
    @JCPSerializedName(value = "sharpness", isMustExists = false)
    private int sharpness;
    /**
     * stren is filled only by the ImageSettings constructor, from the WDR flag, or by the copy
     * constructor; it has no counterpart in config.sub.VideoConfig.
     */
    @JCPSerializedName(value = "stren", isMustExists = false)
    private int stren;
    @JCPSerializedName(value = "brightlevel", isMustExists = false)
    private int brightLevel;
    @JCPSerializedName(value = "nightluma", isMustExists = false)
    private int nightLuma;
    @JCPSerializedName(value = "lampfrequency", isMustExists = false)
    private int lampFrequency;
    @JCPSerializedName(value = "hue", isMustExists = false)
    private int hue;
    @JCPSerializedName(value = "suppress", isMustExists = false)
    private int suppress;
    @JCPSerializedName(value = "gain", isMustExists = false)
    private int gain;

    public ImageConfig(){

    }

    /**
     * A null argument returns at once, so the object ends up identical to one from the no-arg
     * constructor, with every field 0.
     */
    public ImageConfig(com.zennetra.picamera.bean.response.ImageSettings mInitImageSettings) {
        if (mInitImageSettings == null) return;
        this.bright = mInitImageSettings.getBrightness();
        this.contrast = mInitImageSettings.getContrast();
        this.saturation = mInitImageSettings.getSaturation();
        this.sharpness = mInitImageSettings.getSharpness();
        // The flip value is not copied as-is; it passes through ProtocolUtils.convertFlipToJcp
        // first, so reverse holds the converted code.
        this.reverse = ProtocolUtils.convertFlipToJcp(mInitImageSettings.getFlip());
        // WDR on maps to full strength, off to the middle value
        this.stren = mInitImageSettings.getWdr() == 1 ? 255 : 128;
    }

    /**
     * Copies all twelve serialized fields one at a time. A new field must also be added here, or
     * copies will silently hold 0 for it. A null argument throws NullPointerException on the first
     * field read.
     */
    public ImageConfig(ImageConfig config) {
        this.nightLuma = config.nightLuma;
        this.bright = config.bright;
        this.contrast = config.contrast;
        this.hue = config.hue;
        this.saturation = config.saturation;
        this.sharpness = config.sharpness;
        this.lampFrequency = config.lampFrequency;
        this.reverse = config.reverse;
        this.brightLevel = config.brightLevel;
        this.suppress = config.suppress;
        this.gain = config.gain;
        this.stren = config.stren;
    }

    /**
     * The getters return the stored ints unchanged; none of them derives or validates anything.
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

    public int getStren() {
        return stren;
    }

    public int getSuppress() {
        return suppress;
    }

    /**
     * The setters store any int as given; nothing here limits values to the LEVEL_ constants or to
     * any other range.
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

    public void setStren(int stren) {
        this.stren = stren;
    }

    public void setSuppress(int suppress) {
        this.suppress = suppress;
    }

}
