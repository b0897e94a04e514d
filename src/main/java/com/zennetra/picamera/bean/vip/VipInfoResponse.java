/*
 * Unwraps a membership reply: the JSON data object becomes a VipInfo, which is null when absent,
 * on top of the skyhttp BaseResponse fields.
 */
package com.zennetra.picamera.bean.vip;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class VipInfoResponse extends BaseResponse {

    @SerializedName("data")
    private VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo){
        this.vipInfo = vipInfo;
    }
}
