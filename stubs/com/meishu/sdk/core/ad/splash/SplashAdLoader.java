package com.meishu.sdk.core.ad.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.utils.AdErrorInfo;

/** Stand-in for the Meishu ad SDK's splash loader: it serves no ad, every load reports "no ad" on the main thread. */
public class SplashAdLoader {
    private final SplashAdEventListener listener;

    public SplashAdLoader(Context context, ViewGroup container, MsAdSlot slot, SplashAdEventListener listener, int timeout) {
        this.listener = listener;
    }

    public void loadAndShow() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(new AdErrorInfo(-1, "no ad"));
            }
        });
    }
}
