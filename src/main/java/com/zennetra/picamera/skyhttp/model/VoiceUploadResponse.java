package com.zennetra.picamera.skyhttp.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

/** Answer to an uploaded sound file: where the cloud keeps it (voiceUrl) with its name and MD5. */
public class VoiceUploadResponse extends BaseResponse {
    private AlarmVoiceInfo data;

    public AlarmVoiceInfo getData() {
        return data;
    }
}
