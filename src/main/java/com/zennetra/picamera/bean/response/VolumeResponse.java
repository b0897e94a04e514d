package com.zennetra.picamera.bean.response;

public class VolumeResponse {
    private int audioOutFlag;
    private int audioOut;
    private int audioIn;

    public int getAudioOutFlag() { return audioOutFlag; }
    public int getAudioOut() { return audioOut; }
    public int getAudioIn() { return audioIn; }
}
