package com.zennetra.picamera.skyhttp.model;

/**
 * A custom alarm sound kept in the cloud: its id, name, file URL and MD5 (the cloud's field
 * names: id, voiceName, voiceUrl, md5).
 */
public class AlarmVoiceInfo {
    private String id;
    private String voiceName;
    private String voiceUrl;
    private String md5;

    public AlarmVoiceInfo() {
    }

    /** The voice a camera reports as set for one alarm type. */
    public AlarmVoiceInfo(com.zennetra.picamera.bean.aliprotocol.AliProtocolInfo info) {
        this.id = info.getVoiceId();
        this.voiceName = info.getVoiceName();
        this.voiceUrl = info.getFileUrl();
        this.md5 = info.getMd5();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getFileUrl() {
        return voiceUrl;
    }

    public void setFileUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "AlarmVoiceInfo{id=" + id + ", voiceName=" + voiceName + ", voiceUrl=" + voiceUrl + "}";
    }
}
