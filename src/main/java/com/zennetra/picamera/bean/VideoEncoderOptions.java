package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * One stream's encoder settings as the camera's Video property holds them (main stream first):
 * encoding, resolution, rate control, frame rate, bitrate, GOP, and whether the defaults apply.
 */
@TargetJsonORM
public class VideoEncoderOptions {
    @SerializedName("Encode")
    private String encode;
    @SerializedName("Resolution")
    private String resolution;
    @SerializedName("RateControl")
    private String rateControl;
    @SerializedName("Fps")
    private int fps;
    @SerializedName("Bitrate")
    private int bitrate;
    @SerializedName("Gop")
    private int gop;
    @SerializedName("UseDefault")
    private int useDefault;

    public String getEncode() { return encode; }
    public void setEncode(String encode) { this.encode = encode; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getRateControl() { return rateControl; }
    public void setRateControl(String rateControl) { this.rateControl = rateControl; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public int getBitrate() { return bitrate; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public int getGop() { return gop; }
    public void setGop(int gop) { this.gop = gop; }
    public int getUseDefault() { return useDefault; }
    public void setUseDefault(int useDefault) { this.useDefault = useDefault; }
}
