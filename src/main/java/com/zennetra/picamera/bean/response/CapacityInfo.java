package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CapacityInfo extends BaseResponse{

    @SerializedName("capacity")
    private Map<String, String> capacity;

    /**
     * True only when the value is exactly "1". Returns false when capacity is absent.
     */
    public boolean supports(String key){
        if(capacity != null && !capacity.isEmpty() && capacity.containsKey(key)){
            return TextUtils.equals("1", capacity.get(key));
        }
        return false;
    }
}
