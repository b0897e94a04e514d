package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The alarm sounds of the account.
 */
public class AlarmSoundListResp extends BaseResponse {
    @SerializedName("data")
    private List<AlarmVoiceInfo> data;

    public List<AlarmVoiceInfo> getData() {
        return data;
    }

    public void setData(List<AlarmVoiceInfo> data) {
        this.data = data;
    }
}
