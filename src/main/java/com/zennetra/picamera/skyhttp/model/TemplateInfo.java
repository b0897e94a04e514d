package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * An official telephone number the unattended service calls from.
 */
public class TemplateInfo {
    @SerializedName("officialTelephone")
    private String officialTelephone;

    public String getOfficialTelephone() {
        return officialTelephone;
    }

    public void setOfficialTelephone(String officialTelephone) {
        this.officialTelephone = officialTelephone;
    }
}
