package com.meishu.sdk.core.loader;

/** Stand-in for the Meishu ad SDK: events of a shown ad. */
public interface InteractionListener {
    void onAdClicked();

    void onAdExposure();

    void onAdClosed();
}
