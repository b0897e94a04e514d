package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The banners of one banner slot.
 */
public class BannerList {
    @SerializedName("banners")
    private List<PopupDisplayConfig> banners;

    public List<PopupDisplayConfig> getBanners() {
        return banners;
    }

    public void setBanners(List<PopupDisplayConfig> banners) {
        this.banners = banners;
    }
}
