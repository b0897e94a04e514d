/*
 * Gson model holding one string, mapped to the JSON key securityCode through a plain getter and
 * setter.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class SecurityCodeBean {
    @SerializedName("securityCode")
    private String securityCode;

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
