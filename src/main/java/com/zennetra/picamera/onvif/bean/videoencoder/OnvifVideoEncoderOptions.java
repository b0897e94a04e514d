package com.zennetra.picamera.onvif.bean.videoencoder;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * GetVideoEncoderConfigurationOptions: the encodings and resolutions on offer and the ranges of
 * frame rate, bitrate and GOP length.
 */
public class OnvifVideoEncoderOptions extends OnvifResponse {

    private List<String> encodeList = new ArrayList<>();
    /** "WIDTHxHEIGHT" */
    private List<String> resolutionList = new ArrayList<>();
    private int fpsMin;
    private int fpsMax;
    private int bitrateMin;
    private int bitrateMax;
    private int gopMin;
    private int gopMax;

    public List<String> getEncodeList() {
        return encodeList;
    }

    public List<String> getResolutionList() {
        return resolutionList;
    }

    public int getFpsMin() {
        return fpsMin;
    }

    public void setFpsMin(int fpsMin) {
        this.fpsMin = fpsMin;
    }

    public int getFpsMax() {
        return fpsMax;
    }

    public void setFpsMax(int fpsMax) {
        this.fpsMax = fpsMax;
    }

    public int getBitrateMin() {
        return bitrateMin;
    }

    public void setBitrateMin(int bitrateMin) {
        this.bitrateMin = bitrateMin;
    }

    public int getBitrateMax() {
        return bitrateMax;
    }

    public void setBitrateMax(int bitrateMax) {
        this.bitrateMax = bitrateMax;
    }

    public int getGopMin() {
        return gopMin;
    }

    public void setGopMin(int gopMin) {
        this.gopMin = gopMin;
    }

    public int getGopMax() {
        return gopMax;
    }

    public void setGopMax(int gopMax) {
        this.gopMax = gopMax;
    }
}
