package com.zennetra.picamera.bean.aliprotocol;

public class AliProtocolInfo {
    private int voiceId;
    private int status;
    private String typeCode;

    public int getVoiceId() { return voiceId; }
    public int getStatus() { return status; }
    public String getTypeCode() { return typeCode; }
}
