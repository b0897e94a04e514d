/*
 * Gson model of account data in which each field maps to the JSON key of the same name.
 * TitleH5Activity.getUserInfo fills tenantId and token and serializes it for the page.
 */
package com.zennetra.picamera.mine.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {

    @SerializedName("appKey")
    private String appKey;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("tenantId")
    private String tenantId;
    /**
     * Left null unless set; Gson drops null fields by default, so no token key appears in that
     * case.
     */
    @SerializedName("token")
    private String token;

    public String getAppKey() {
        return appKey;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getToken() {
        return token;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
