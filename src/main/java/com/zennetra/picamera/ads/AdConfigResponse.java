/*
 * Adds the AdConfig payload, read from the JSON key data, to the BaseResponse fields; getData is
 * null when that key is absent.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class AdConfigResponse extends BaseResponse {
@SerializedName("data") private AdConfig data;

    public void setData(AdConfig data) {
        this.data = data;
    }

    public AdConfig getData() {
        return data;
    }
}
