package com.zennetra.picamera.bean;

public class P2PVideoEncoderOptions {
    private Object encode;
    private Object resolution;
    private Object rateControl;
    private Object fps;
    private Object bitrate;
    private Object gop;

    public Object getEncode() { return encode; }
    public Object getResolution() { return resolution; }
    public Object getRateControl() { return rateControl; }
    public Object getFps() { return fps; }
    public Object getBitrate() { return bitrate; }
    public Object getGop() { return gop; }
}
