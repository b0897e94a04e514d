package com.zennetra.picamera.bean.aliprotocol;

import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

/** The custom alarm voice written with an alarm's configuration (the fields of AliProtocolInfo). */
public class AliProtocolParams {
    private String voiceId;
    private int status;
    private String voiceName;
    private String fileUrl;
    private String md5;

    public AliProtocolParams() {
    }

    public AliProtocolParams(AlarmVoiceInfo sound) {
        this.voiceId = sound.getId();
        this.status = 1;
        this.voiceName = sound.getVoiceName();
        this.fileUrl = sound.getFileUrl();
        this.md5 = sound.getMd5();
    }

    public String getVoiceId() { return voiceId; }
    public int getStatus() { return status; }
    public String getVoiceName() { return voiceName; }
    public String getFileUrl() { return fileUrl; }
    public String getMd5() { return md5; }
}
