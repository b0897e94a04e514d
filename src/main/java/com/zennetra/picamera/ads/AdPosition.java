/*
 * Ad positions, each paired with the string that config JSON uses as deliveryType; lookups compare
 * getName, not the constant name.
 */
package com.zennetra.picamera.ads;

/**
 * 广告位置(广告类型，投放类型），以用于显示的位置为区分依据。
 */
public enum AdPosition {
    SPLASH("StartScreen"),//开屏广告
    NativeExpress("DetailPage"),//详情页信息流广告
    Interstitial("InsertScreen"),//插屏广告
    BANNER("Banner"),//Banner广告
    DetailRecommend("DetailRecommend"),
    PlaybackRecommend("PlaybackRecommend");

    private final String name;

    AdPosition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
