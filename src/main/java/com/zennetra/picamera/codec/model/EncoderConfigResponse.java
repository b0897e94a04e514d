package com.zennetra.picamera.codec.model;

public class EncoderConfigResponse {
    private int mainStream;
    private int subStream;

    public int getMainStream() { return mainStream; }
    public int getSubStream() { return subStream; }
}
