package com.zennetra.picamera.ad;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of the home screen and the settings poster: its image and its action.
 */
public class Banner2 implements BannerAction {
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("actionType")
    private int actionType;
    @SerializedName("jumpUrl")
    private String jumpUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getActionType() {
        return actionType;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }
}
