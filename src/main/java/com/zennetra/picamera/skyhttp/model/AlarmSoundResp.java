package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * One alarm sound.
 */
public class AlarmSoundResp extends BaseResponse {
    @SerializedName("data")
    private AlarmVoiceInfo data;

    public AlarmVoiceInfo getData() {
        return data;
    }

    public void setData(AlarmVoiceInfo data) {
        this.data = data;
    }
}
