/*
 * Gson model of the ad configuration: global switches, the weighted advertiser list and
 * per-position frequency rules. AdsRandomStrategy reads all of these to decide whether an ad is
 * shown and which advertiser serves it.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdConfig {
    @SerializedName("isNewUserProtect")
    private boolean newUserProtect;
    @SerializedName("isWhiteList")
    private boolean whiteList;
    @SerializedName("ads")
    private List<AdvertiserConfig> advertisers;
    @SerializedName("adsSpace")
    private List<AdFrequencyRule> spaces;
    @SerializedName("isOpen")
    private boolean open;
    /**
     * Marked transient, so Gson skips it in both directions; it stays false after parsing until
     * setLoaded is called.
     */
    private transient boolean loaded;
    @SerializedName("cacheCreateTime")
    private long cacheCreateTime;


    /**
     * Returns the live list; AdsRandomStrategy iterates it directly, so it must be non-null before
     * an advertiser is chosen.
     */
    public List<AdvertiserConfig> getAdvertisers() {
        return advertisers;
    }

    public List<AdFrequencyRule> getSpaces() {
        return spaces;
    }

    public long getCacheCreateTime()
    {
        return cacheCreateTime;
    }

    /**
     * When true, AdsRandomStrategy.shouldSkipAds skips every position, as it also does when
     * whiteList is true or isOpen is false.
     */
    public boolean isNewUserProtect() {
        return newUserProtect;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isWhiteList() {
        return whiteList;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdvertisers(List<AdvertiserConfig> advertisers) {
        this.advertisers = advertisers;
    }

    public void setSpaces(List<AdFrequencyRule> spaces) {
        this.spaces = spaces;
    }

    public void setCacheCreateTime(long cacheCreateTime) {
        this.cacheCreateTime = cacheCreateTime;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setNewUserProtect(boolean newUserProtect) {
        this.newUserProtect = newUserProtect;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setWhiteList(boolean whiteList) {
        this.whiteList = whiteList;
    }
}
