package com.zennetra.picamera.ad;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.model.BannerList;

/**
 * The data part of the banner configuration reply: {"result": {"bannerList": {...}}}.
 */
public class RemoteBannerData {
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("bannerList")
        private BannerList bannerList;

        public BannerList getBannerList() {
            return bannerList;
        }
    }
}
