package com.zennetra.picamera.bean.vip;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseHttpResponse;

public class VipInfoResponse extends BaseHttpResponse {

    /**
     * The payload sits under "data"; getVipInfo returns null if the response had none.
     */
    @SerializedName("data")
    private VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo){
        this.vipInfo = vipInfo;
    }
}
