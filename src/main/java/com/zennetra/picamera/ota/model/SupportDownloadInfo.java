/*
 * Gson model of a download-support reply: a code, an integer support flag and a token.
 */
package com.zennetra.picamera.ota.model;

import com.google.gson.annotations.SerializedName;

public class SupportDownloadInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("support")
    private int support;
    @SerializedName("token")
    private String token;

    public int getCode() {
        return code;
    }

    public int getSupport() {
        return support;
    }

    public String getToken() {
        return token;
    }

    /**
     * Only 1 counts as supported; 0, any other number, or a missing field, which Gson leaves at 0,
     * gives false.
     */
    public boolean isSupported() {
        return support == 1;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
