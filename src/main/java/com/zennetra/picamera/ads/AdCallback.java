package com.zennetra.picamera.ads;

public interface AdCallback {
    /**
     * Single callback that hands an ApkInstallResult back to the caller.
     */
    void onAd(ApkInstallResult result);
}
