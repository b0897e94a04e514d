package com.zennetra.picamera.onvif.bean.image;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

/**
 * GetOptions (Imaging): the ranges of brightness, contrast, colour saturation and sharpness.
 */
public class ImagingOptions extends OnvifResponse {

    private float brightnessMin;
    private float brightnessMax;
    private float contrastMin;
    private float contrastMax;
    private float colorSaturationMin;
    private float colorSaturationMax;
    private float sharpnessMin;
    private float sharpnessMax;

    public float getBrightnessMin() {
        return brightnessMin;
    }

    public void setBrightnessMin(float brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public float getBrightnessMax() {
        return brightnessMax;
    }

    public void setBrightnessMax(float brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public float getContrastMin() {
        return contrastMin;
    }

    public void setContrastMin(float contrastMin) {
        this.contrastMin = contrastMin;
    }

    public float getContrastMax() {
        return contrastMax;
    }

    public void setContrastMax(float contrastMax) {
        this.contrastMax = contrastMax;
    }

    public float getColorSaturationMin() {
        return colorSaturationMin;
    }

    public void setColorSaturationMin(float colorSaturationMin) {
        this.colorSaturationMin = colorSaturationMin;
    }

    public float getColorSaturationMax() {
        return colorSaturationMax;
    }

    public void setColorSaturationMax(float colorSaturationMax) {
        this.colorSaturationMax = colorSaturationMax;
    }

    public float getSharpnessMin() {
        return sharpnessMin;
    }

    public void setSharpnessMin(float sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }

    public float getSharpnessMax() {
        return sharpnessMax;
    }

    public void setSharpnessMax(float sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }
}
