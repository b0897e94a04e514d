package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * The app store's answer for one package name: code 0 and the app's details, or another code when
 * it has no such app.
 */
public class ApkVersionResponse extends BaseResponse {

    @SerializedName("data")
    private ApkVersionInfo appDetails;

    public ApkVersionInfo getAppDetails() {
        return appDetails;
    }
}
