package com.zennetra.picamera.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * The app's own ("skyworth") splash ad. No service in this build hands out in-house ad creatives,
 * so a load always ends in NO_AD, reported on the main thread; the splash then moves on.
 */
public class SplashAdController {
    private final Activity activity;
    private final ViewGroup container;
    private AdCallback callback;

    public SplashAdController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !activity.isFinishing()) {
                    callback.onAd(new AdEvent(AdEvent.Type.NO_AD, "no in-house ad"));
                }
            }
        });
    }

    /** Shows a loaded ad in the container; there is never one loaded here. */
    public void show() {
    }
}
