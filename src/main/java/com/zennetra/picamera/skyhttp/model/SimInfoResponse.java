package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The SIM cards of a device.
 */
public class SimInfoResponse extends BaseResponse {
    @SerializedName("data")
    private List<SimInfo> simInfos;

    public List<SimInfo> getSimInfos() {
        return simInfos;
    }

    public void setSimInfos(List<SimInfo> simInfos) {
        this.simInfos = simInfos;
    }
}
