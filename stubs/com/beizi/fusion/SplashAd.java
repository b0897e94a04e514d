package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Beizi ad SDK's splash ad: it serves no ad, every load reports "no ad" on the main thread. */
public class SplashAd {
    private final AdListener listener;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long timeout) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(-1);
            }
        });
    }

    public void show(ViewGroup container) {
    }
}
