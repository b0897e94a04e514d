/*
 * Picks the advertiser for an ad position; AdsRandomStrategy returns null when none qualifies.
 */
package com.zennetra.picamera.ads;

/**
 * 广告商选择策略
 */
public interface AdvertiserStrategy {

    AdvertiserConfig chooseAdvertiser(AdPosition type);

}
