package com.zennetra.picamera.api.tmall;

/**
 * Unlinks the third-party account of accountType (e.g. TAOBAO) from the signed-in account.
 * Sent by RequestBuilder2 to PATH.
 */
public class UnbindRequest {

    public static final String PATH = "/account/thirdparty/unbind";
    public static final String API_VERSION = "1.0.0";

    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
