package com.zennetra.picamera.banner;

import com.zennetra.picamera.ad.BannerResponse;

/**
 * The banner configuration reply as the cloud API declares it; the same shape as BannerResponse.
 */
public class BannerConfigResponse extends BannerResponse {
}
