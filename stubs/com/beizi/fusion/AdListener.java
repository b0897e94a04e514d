package com.beizi.fusion;

/** Stand-in for the Beizi ad SDK: splash ad events. */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code);

    void onAdTick(long millisUntilFinished);

    void onAdClicked();

    void onAdShown();

    void onAdClosed();
}
