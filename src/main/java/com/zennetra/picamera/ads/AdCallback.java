package com.zennetra.picamera.ads;

public interface AdCallback {
    /**
     * Single callback that hands an AdEvent back to the caller.
     */
    void onAd(AdEvent result);
}
