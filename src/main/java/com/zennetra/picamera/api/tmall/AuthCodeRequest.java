package com.zennetra.picamera.api.tmall;

/**
 * Links the Taobao account that granted the OAuth code to the signed-in account.
 * Sent by RequestBuilder2 to PATH; the reply's data is an AccountLinkInfo.
 */
public class AuthCodeRequest {

    public static final String PATH = "/account/taobao/bind";
    public static final String API_VERSION = "1.0.0";

    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
