package cn.admobiletop.adsuyi.ad.listener;

import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

/** Stand-in for the AdSuyi ad SDK: splash ad events. */
public interface ADSuyiSplashAdListener {
    void onAdReceive(ADSuyiAdInfo info);

    void onAdExpose(ADSuyiAdInfo info);

    void onAdClick(ADSuyiAdInfo info);

    void onAdClose(ADSuyiAdInfo info);

    void onAdSkip(ADSuyiAdInfo info);

    void onAdFailed(ADSuyiError error);

    void onReward(ADSuyiAdInfo info);

    void onADTick(long millisUntilFinished);
}
