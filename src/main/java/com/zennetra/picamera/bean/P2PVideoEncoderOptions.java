package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A stream's encoder choices as the camera's VideoOption property lists them: each a
 * comma-separated text (encodings, resolutions, rate controls; fps, bitrate and gop as "min,max").
 */
public class P2PVideoEncoderOptions {
    @SerializedName("Encode")
    private String encode;
    @SerializedName("Resolution")
    private String resolution;
    @SerializedName("RateControl")
    private String rateControl;
    @SerializedName("Fps")
    private String fps;
    @SerializedName("Bitrate")
    private String bitrate;
    @SerializedName("Gop")
    private String gop;

    public String getEncode() { return encode; }
    public String getResolution() { return resolution; }
    public String getRateControl() { return rateControl; }
    public String getFps() { return fps; }
    public String getBitrate() { return bitrate; }
    public String getGop() { return gop; }
}
