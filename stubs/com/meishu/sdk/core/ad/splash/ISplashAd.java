package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.InteractionListener;

/** Stand-in for the Meishu ad SDK: a loaded splash ad. */
public interface ISplashAd {
    void setInteractionListener(InteractionListener listener);
}
