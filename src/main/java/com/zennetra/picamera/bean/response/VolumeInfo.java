/*
 * Carries the volume settings returned under the uppercase key VOLUME as raw option items, with
 * their types and values left for callers to interpret.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.option.OptionItem;

import java.util.List;

public class VolumeInfo extends BaseResponse{

    @SerializedName("VOLUME")
    private List<OptionItem> volume;

    public List<OptionItem> getVolume() {
        return volume;
    }

    public void setVolume(List<OptionItem> volume) {
        this.volume = volume;
    }
}
