package com.zennetra.picamera.bean.aliprotocol;

/**
 * One entry of the camera's CustomedVoice property: which custom alarm voice (voiceId, its name,
 * file URL and MD5) is set for an alarm type (typeCode), and whether it is in use (status != 0).
 */
public class AliProtocolInfo {
    private String voiceId;
    private int status;
    private String typeCode;
    private String voiceName;
    private String fileUrl;
    private String md5;

    public String getVoiceId() { return voiceId; }
    public int getStatus() { return status; }
    public String getTypeCode() { return typeCode; }
    public String getVoiceName() { return voiceName; }
    public String getFileUrl() { return fileUrl; }
    public String getMd5() { return md5; }
}
