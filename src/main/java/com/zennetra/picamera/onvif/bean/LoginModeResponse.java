package com.zennetra.picamera.onvif.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.BaseResponse;

/**
 * Reply to SK_SETTING_GET_LOGINMODE: "1" means the app must log in with the device password.
 */
public class LoginModeResponse extends BaseResponse {

    @SerializedName("loginmode")
    private String loginMode;

    public String getLoginMode() {
        return loginMode;
    }
}
