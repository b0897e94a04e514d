package com.zennetra.picamera.onvif.bean.image;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

/**
 * GetImagingSettings / SetImagingSettings: brightness, contrast, colour saturation, sharpness.
 */
public class ImagingSettings extends OnvifResponse {

    private float brightness;
    private float contrast;
    private float colorSaturation;
    private float sharpness;

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getColorSaturation() {
        return colorSaturation;
    }

    public void setColorSaturation(float colorSaturation) {
        this.colorSaturation = colorSaturation;
    }

    public float getSharpness() {
        return sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
