package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * An uploaded image: its URL.
 */
public class UploadResponse extends BaseResponse {
    @SerializedName("data")
    private UploadResponse.FileUrl data;

    public UploadResponse.FileUrl getData() {
        return data;
    }

    public void setData(UploadResponse.FileUrl data) {
        this.data = data;
    }

    public static class FileUrl {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
