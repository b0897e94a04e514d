package com.zennetra.picamera.api.tmall;

/**
 * Asks which third-party account (accountType, e.g. TAOBAO) is linked to the signed-in account.
 * Sent by RequestBuilder2 to PATH; the reply's data is an AccountInfo.
 */
public class AuthorizeRequest {

    public static final String PATH = "/account/thirdparty/get";
    public static final String API_VERSION = "1.0.0";

    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
