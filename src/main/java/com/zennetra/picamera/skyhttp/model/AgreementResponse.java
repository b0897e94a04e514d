package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * The latest version of one policy.
 */
public class AgreementResponse extends BaseResponse {

    @SerializedName("data")
    private AgreementVersion agreementVersion;

    public AgreementVersion getAgreementVersion() {
        return agreementVersion;
    }

    public static class AgreementVersion {
        @SerializedName("version")
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
