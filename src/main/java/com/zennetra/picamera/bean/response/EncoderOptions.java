package com.zennetra.picamera.bean.response;

public class EncoderOptions {
    private Object fpsOption;
    private Object bitrateOption;
    private Object gopOption;
    private int encodeOption;
    private int resolutionOption;
    private int rateControlOption;

    public Object getFpsOption() { return fpsOption; }
    public Object getBitrateOption() { return bitrateOption; }
    public Object getGopOption() { return gopOption; }
    public int getEncodeOption() { return encodeOption; }
    public int getResolutionOption() { return resolutionOption; }
    public int getRateControlOption() { return rateControlOption; }
}
