/*
 * Runs the app's launch screen. onCreate reports the app start and hands the login check to the
 * presenter through getData. onLoginSuccess then loads the ad configuration, preferring a
 * preference cache younger than two days over a server request. Once the config and the stored
 * per-position show counts reach adManager, selectSplashAd either skips ads or starts one vendor
 * (the built-in controller, meishu, beizi or topon), and any vendor failure drops to the built-in
 * ad. Vendor callbacks report exposures and clicks through ReportUtils, record one show per
 * activity instance into preferences, and navigate, with the canJump flag shared by goNextIfReady,
 * onPause and onResume holding navigation back while the activity is paused.
 */
package com.zennetra.picamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.admobiletop.adsuyi.ADSuyiSdk;
import cn.admobiletop.adsuyi.ad.ADSuyiSplashAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig;
import cn.admobiletop.adsuyi.config.CustomDeviceInfoController;

import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATPrivacyConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.beizi.fusion.AdListener;
import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.SplashAd;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.ad.splash.ISplashAd;
import com.meishu.sdk.core.ad.splash.SplashAdEventListener;
import com.meishu.sdk.core.ad.splash.SplashAdLoader;
import com.meishu.sdk.core.loader.InteractionListener;
import com.meishu.sdk.core.utils.AdErrorInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.ads.AdCallback;
import com.zennetra.picamera.ads.AdConfig;
import com.zennetra.picamera.ads.AdConfigResponse;
import com.zennetra.picamera.ads.AdEvent;
import com.zennetra.picamera.ads.AdPosition;
import com.zennetra.picamera.ads.AdShowRecord;
import com.zennetra.picamera.ads.AdVendor;
import com.zennetra.picamera.ads.AdvertiserConfig;
import com.zennetra.picamera.ads.AdsRandomStrategy;
import com.zennetra.picamera.ads.SplashAdController;
import com.zennetra.picamera.agreement.AgreementReporter;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginHelper;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.ReportUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen. It checks the login state, loads the ad configuration, shows at most one vendor's
 * splash ad and then leaves for the home page or the login page. Every route out goes through
 * gotoHomePage or gotoLoginPage. Both check isFinishing, so when several callbacks fire, only the
 * first one starts the next page.
 */
public class SplashActivity extends BaseActivity implements LoginView {
    private static final String TAG = "SplashActivity";
    /**
     * Built in onCreate as a SplashPresenter and also added as a lifecycle observer; getData
     * either calls start or stop on it, or skips it and opens the login page.
     */
    private Lifecycle presenter;
    /**
     * Receives the ad configuration in onLoginSuccess and the show records in loadLastAdsShowInfo;
     * selectSplashAd consults it only after both have been offered, since it runs from that
     * method's onComplete.
     */
    private AdsRandomStrategy adManager;
    /**
     * Kept in fields so the listener callbacks can reach the ad they belong to, for example
     * beizi's onAdLoaded shows beiziSplashAd and topon's onAdLoaded checks topOnSplashAd.isAdReady
     * before showing.
     */
    private ADSuyiSplashAd suyiSplashAd;
    private SplashAd beiziSplashAd;
    private ATSplashAd topOnSplashAd;
    /**
     * Assigned in initUI; every vendor path passes this view as the place to render, so it must be
     * set before any load starts.
     */
    private
    ViewGroup splashContainer;
    private boolean adReady;
    private SplashAdController splashAdController;

    /**
     * Only initAdSuyiSplashAd checks these; on API 23 and above each one not yet granted is queued
     * in pendingPermissions.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * onRequestPermissionsResult compares against this code and then loads the AdSuyi ad whether
     * or not the permissions were granted.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 7722;
    /**
     * Filled by initAdSuyiSplashAd; a non-empty list means the AdSuyi load waits for the
     * permission dialog result instead of starting at once.
     */
    private List<String> pendingPermissions = new ArrayList<>();
    /**
     * Set only through setSkipToCamera. It is volatile because ad SDK callbacks may read it
     * from threads other than the main thread.
     */
    private volatile boolean skipToCamera = false;
    private final CompositeDisposable splashDisposables = new CompositeDisposable();
    /**
     * Read only by the AD_CLOSED branch of the built-in ad callback. loadSkyworthFallback clears
     * it, so a built-in ad shown after a config or vendor failure does not count as a show when it
     * closes.
     */
    private boolean recordAdOnClose = true;
    /**
     * Set by selectSplashAd before the chosen vendor loads. onResume reads it: only for meishu,
     * topon and beizi, whose close callbacks use goNextIfReady, can resuming trigger navigation.
     */
    private AdVendor selectedAdPlatform = AdVendor.skyworth;
    /**
     * Two-step gate for goNextIfReady. onPause sets it false and onResume sets it true, so it is
     * true while the activity is in the foreground, and a first goNextIfReady during a pause only
     * arms it.
     */
    private boolean canJump = false;
    /**
     * Set once recordAdShown has written a record, so the several close, skip and timeout
     * callbacks that may fire for one splash add at most one entry per activity instance.
     */
    private boolean adShowRecorded = false;

    /**
     * Runs from loadLastAdsShowInfo's onComplete. The strategy first decides whether the splash
     * position should show an ad at all; if so, the chosen advertiser's alias is matched against
     * the four vendors in turn and the first match wins.
     */
    private void selectSplashAd() {
        boolean isSkip = adManager.shouldSkipAds(AdPosition.SPLASH);
        if (!isSkip) {
            AdvertiserConfig config = adManager.chooseAdvertiser(AdPosition.SPLASH);
            if (config != null) {
                Log.d(TAG, "checkPrivacyPolicy: select ads " + config.getName());
            } else {
                Log.d(TAG, "checkPrivacyPolicy: No ads selected");
            }
            // The built-in controller gets no 12 s timer; its AD_CLOSED, AD_ERROR and NO_AD events
            // navigate directly.
            if (config != null && AdVendor.matches(AdVendor.skyworth, config.getAlias())) {
                selectedAdPlatform = AdVendor.skyworth;
                loadSkyworthSplashAd();
                return;
            }
            if (config != null && AdVendor.matches(AdVendor.meishu, config.getAlias())) {
                selectedAdPlatform = AdVendor.meishu;
                initMeishuSdkAndLoadSplashAd();
                initAdTimeoutSkipStrategy(); //广告加载超时检测
                return;
            }

            if (config != null && AdVendor.matches(AdVendor.beizi, config.getAlias())) {
                selectedAdPlatform = AdVendor.beizi;
                initBeiziSdkAndLoadSplashAd();
                initAdTimeoutSkipStrategy(); //广告加载超时检测
                return;
            }

            if (config != null && AdVendor.matches(AdVendor.topon, config.getAlias())) {
                selectedAdPlatform = AdVendor.topon;
                initTopOnSdkAndLoadSplashAd();
                initAdTimeoutSkipStrategy(); //广告加载超时检测
                return;
            }
            // Reached when chooseAdvertiser returns null or an alias that none of the four vendors
            // matches; the built-in ad is then shown without counting it as a show.
            loadSkyworthFallback();
        } else {
            //本次无需加载splash广告
            Log.d(TAG, "checkPrivacyPolicy: skip Ads");
            // Skipping still ends the splash through gotoHomePage with the current skipToCamera
            // value.
            gotoHomePage(skipToCamera);
        }
    }

    /*
     * 原厂splash广告加载失败，不向AdManager里记录广告记录
     * */
    private void loadSkyworthFallback() {
        // Cleared before loading so the AD_CLOSED branch skips recordAdShown; nothing in this
        // class sets the flag back to true.
        recordAdOnClose = false;
        loadSkyworthSplashAd();
    }


    /**
     * 初始化sdk
     **/
    private void initAdSuyiSdk() {
        // Builds the AdSuyi init config with all privacy switches on and a custom device-info
        // controller whose OAID and VAID come from the stored id supplier.
        ADSuyiInitConfig adSuyiInitConfig = new ADSuyiInitConfig.Builder()
                .appId("YOUR_ADSUYI_APP_ID")//appId
                .debug(false)//是否开启debug日志
                .agreePrivacyStrategy(true) // 用户是否同意隐私策略
                .isCanUseOaid(true)
                .isCanUseWifiState(true) // 是否允许读取手机的WIFI状态
                .isCanUseLocation(true) //是否可以允许获取地理位置
                .isCanUsePhoneState(true) //是否可以允许获取手机状态
                .filterThirdQuestion(true)
                .setCustomDeviceInfoController(new CustomDeviceInfoController() {
                    @Override
                    public String getOaid() {
                        // Looked up again on every call, so an id supplier stored after init is
                        // still used; with no stored supplier both getters return a blank value.
                        IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(SplashActivity.this);
                        return idSupplier != null ? idSupplier.getOAID() : "";
                    }

                    @Override
                    public String getVaid() {
                        IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(SplashActivity.this);
                        return idSupplier != null ? idSupplier.getVAID() : "";
                    }
                })
                .build();

        // init must run before getOAID and setPersonalizedAdEnabled below, and the splash ad
        // object is only created afterwards in initAdSuyiSplashAd.
        ADSuyiSdk.getInstance().init(this, adSuyiInitConfig);//进行初始化
        String oaid = ADSuyiSdk.getInstance().getOAID();//获取oaid
        Log.d(TAG, "oaid:" + oaid);
        // The user's personal-recommendation preference is read fresh on each init and passed on
        // as the SDK-wide personalization switch.
        boolean personalized = PreferenceHelper.isAdPersonalRecommend(SplashActivity.this);
        Logger.d(TAG, "personalized recommend:" + personalized);
        ADSuyiSdk.setPersonalizedAdEnabled(personalized);
        initAdSuyiSplashAd();
    }

    //总耗时超过12S没有广告后直接进入
    private void initAdTimeoutSkipStrategy() {
        // A fixed 12 s from the start of the third-party load, not from ad display. When it fires,
        // the show is recorded and the activity leaves even if an ad is still on screen. If the
        // activity already left, gotoHomePage does nothing because of its isFinishing check.
        Observable.timer(12L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        Logger.d(TAG, "initAdTimeoutSkipStrategy onSubscribe:");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Logger.d(TAG, "initAdTimeoutSkipStrategy:" + aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A timer error only logs, leaving navigation to the vendor callbacks.
                        Logger.w(TAG, "initAdTimeoutSkipStrategy onError:");
                    }

                    @Override
                    public void onComplete() {
                        Logger.d(TAG, "initAdTimeoutSkipStrategy onComplete:");
                        // recordAdShown's flag keeps this from adding a second record when a close
                        // or skip callback already counted the show.
                        recordAdShown(AdPosition.SPLASH);
                        // Passes the skipToCamera field, like the close paths.
                        gotoHomePage(skipToCamera);
                    }
                });
    }

    /**
     * Starts the beizi path: the SDK is initialised with every privacy switch allowed and the
     * stored OAID, then a full-screen splash is created and loaded. onAdLoaded shows it in
     * splashContainer, failures go to the built-in fallback, and onAdClosed records the show and
     * goes through the canJump gate.
     */
    private void initBeiziSdkAndLoadSplashAd() {
        Logger.d(TAG, "initBeiziSdkAndLoadSplashAd");
        IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(SplashActivity.this);
        String oaid = idSupplier != null ? idSupplier.getOAID() : "";
        BeiZis.init(this, "YOUR_BEIZI_APP_ID", new BeiZiCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseOaid() {
                return true;
            }

            @Override
            public boolean isCanUseGaid() {
                return true;
            }
        }, oaid);


        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Size label sent with each report, e.g. a 1080 by 2340 display gives 1080*2340.
        String adSize = width + "*" + height;

        beiziSplashAd = new SplashAd(this, null, AppConstants.PRODUCT_CODE,
                new AdListener() {
                    //广告加载成功
                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "Beizi onAdLoaded");
                        // Rendering is deferred until load success; show draws into
                        // splashContainer.
                        if (beiziSplashAd != null) {
                            //调用 show 渲染广告
                            beiziSplashAd.show(splashContainer);
                        }
                    }

                    //请求广告失败
                    @Override
                    public void onAdFailedToLoad(int code) {
                        Log.i(TAG, "Beizi onAdFailedToLoad:" + code);
                        // A beizi load failure switches to the built-in ad, whose close then does
                        // not count as a show.
                        loadSkyworthFallback();
                    }

                    // 倒计时
                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        Log.i(TAG, "onAdTick millisUnitFinished == " + millisUntilFinished);
                        //millisUnitFinished为倒计时，3000 == 3秒
                    }

                    //广告被点击
                    @Override
                    public void onAdClicked() {
                        Log.i(TAG, "beizi onAdClick");
                        // Click reports pass 2 and exposure reports pass 1 as the second argument,
                        // together with the splash position, boot type, vendor name and size
                        // label; every vendor callback here follows the same pattern.
                        ReportUtils.reportAd(SplashActivity.this,
                                2,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.beizi.getName(), adSize);
                    }

                    //广告展示出来
                    @Override
                    public void onAdShown() {
                        Log.i(TAG, "Beizi onAdShown");
                        ReportUtils.reportAd(SplashActivity.this,
                                1,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.beizi.getName(), adSize);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.i(TAG, "beizi onAdClosed");
                        // Recorded before navigating; goNextIfReady then either opens home now or,
                        // when the activity is paused (for example behind a clicked ad), waits for
                        // onResume.
                        recordAdShown(AdPosition.SPLASH);
                        goNextIfReady();
                    }
                }, 5000L);

        // Loading is asked for at the full display size, matching the size label above.
        beiziSplashAd.loadAd(width, height);
    }

    /**
     * Starts the meishu path: SDK init with OAID collection turned off and, when an id supplier is
     * stored, the stored OAID returned through a custom controller. SplashAdLoader then loads and
     * shows the ad in splashContainer in one call; onAdReady only attaches the interaction
     * listener that reports exposure and click and handles close.
     */
    private void initMeishuSdkAndLoadSplashAd() {
        IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(SplashActivity.this);
        MSAdConfig.Builder configBuilder = new MSAdConfig.Builder();
        configBuilder.appId("YOUR_MEISHU_APP_ID")
                .enableDebug(false)
                .downloadConfirm(1)
                .enableOaid(false);

        if (idSupplier != null) {
            // Captured once at setup, so a later change to the stored supplier is not seen by this
            // controller.
            final String oaid = idSupplier.getOAID();
            configBuilder.customController(new MSAdConfig.CustomController() {
                @Override
                public String getOaid() {
                    return oaid;
                }
            });
        }
        MSAdConfig msadConfig = configBuilder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        String adSize = width + "*" + height;

        // 初始化
        AdSdk.init(this, msadConfig);

        //2. 广告加载流程
        // 事件回调
        final SplashAdEventListener listener = new SplashAdEventListener() {
            /**
             * 渲染成功 ad不为空才展示
             */
            @Override
            public void onAdReady(final ISplashAd ad) {
                Log.e(TAG, "onRenderSuccess: " + ad);
                // A null ad gets no interaction listener, so no exposure, click or close for it is
                // handled here; the 12 s timer then ends the splash unless another callback does
                // first.
                if (ad == null) {
                    return;
                }

                // 设置广告交互监听
                ad.setInteractionListener(new InteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "DEMO ADEVENT " + new Throwable().getStackTrace()[0].getMethodName());
                        ReportUtils.reportAd(SplashActivity.this,
                                2,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.meishu.getName(), adSize);
                    }

                    @Override
                    public void onAdExposure() {
                        Log.d(TAG, "Meishu onAdExposure");
                        ReportUtils.reportAd(SplashActivity.this,
                                1,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.meishu.getName(), adSize);
                    }

                    /**
                     * 广告关闭回调
                     */
                    @Override
                    public void onAdClosed() {
                        Log.d(TAG, "Meishu onAdClosed");
                        // Closing goes through the canJump gate like the beizi and topon close
                        // callbacks.
                        recordAdShown(AdPosition.SPLASH);
                        goNextIfReady();
                    }
                });
            }

            @Override
            public void onAdError(AdErrorInfo errorInfo) {
                Log.d(TAG, "Meishu onAdError");
                // Any meishu error switches to the built-in ad without counting its close as a
                // show.
                loadSkyworthFallback();
            }

            @Override
            public void onAdPresent(final ISplashAd ad) {
                Log.d(TAG, "Meishu onAdPresent");
            }

            @Override
            public void onAdSkip(final ISplashAd ad) {
                Log.d(TAG, "Meishu onAdSkip");
                // A skip counts as a show and leaves directly, without the canJump gate used by
                // onAdClosed.
                recordAdShown(AdPosition.SPLASH);
                gotoHomePage(skipToCamera);
                // gotoHomePage already finishes when not finishing. This call also ends the activity
                // when it was already finishing.
                finish();
            }

            @Override
            public void onAdTimeOver(final ISplashAd ad) {
                // Nothing happens when the countdown ends; leaving relies on onAdClosed, onAdSkip
                // or the 12 s timer.
                Log.d(TAG, "Meishu onAdTimeOver");

            }

            @Override
            public void onAdTick(final long millisUnitFinished) {
                Log.d(TAG, "Meishu onAdTick");
            }
        };

        // One full-screen ad is requested, with the skip button left visible.
        final MsAdSlot slot = new MsAdSlot.Builder()
                .setPid("YOUR_MEISHU_SPLASH_PID")
                .setWidth(width)
                .setHeight(height)
                .setIsHideSkipBtn(false)
                .setFetchCount(1)
                .build();

        // 开始广告加载与展示
        SplashAdLoader splashAdLoader = new SplashAdLoader(this, splashContainer, slot, listener, 5000);
        // Loading and showing are one call here, unlike beizi and topon, which show from their
        // load callbacks.
        splashAdLoader.loadAndShow();
    }

    /**
     * Shows the built-in splash ad. A new controller replaces any earlier one on each call.
     * AD_LOADED triggers show; close, error and no-ad all leave for home; clicks are reported with
     * a blank size label.
     */
    private void loadSkyworthSplashAd() {
        splashAdController = new SplashAdController(this, splashContainer);
        splashAdController.setCallback(new AdCallback() {
            @Override
            public void onAd(AdEvent adEvent) {
                switch (adEvent.getType()) {
                    case AD_LOADED:
                        splashAdController.show();
                        break;
                    case AD_CLOSED:
                        // No break here: after the optional record, AD_CLOSED falls through to the
                        // shared gotoHomePage call.
                        if (recordAdOnClose) recordAdShown(AdPosition.SPLASH);
                        // 关闭后与出错、无广告一样进入下一页
                    case AD_ERROR:
                    case NO_AD:
                        // Navigation goes straight to gotoHomePage, so the built-in ad does not
                        // wait on canJump the way the third-party close callbacks do.
                        gotoHomePage(skipToCamera);
                        break;
                    case AD_CLICKED:
                        ReportUtils.reportAd(SplashActivity.this,
                                2,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.skyworth.getName(), "");
                        break;
                    default:
                        break;
                }
            }
        });
        splashAdController.load();
    }

    /**
     * Prepares the AdSuyi splash: queues missing location permissions, sets the ad size and
     * listener, then either loads at once or asks for the permissions first and loads from
     * onRequestPermissionsResult.
     */
    private void initAdSuyiSplashAd() {

        // Runtime permission checks only apply from API 23; below that nothing is added to the
        // list and the ad loads immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : LOCATION_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
            }
        }

        suyiSplashAd = new ADSuyiSplashAd(this, splashContainer);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Held at zero, so the requested height is the full display height, e.g. 1080 by 2340
        // stays 1080*2340.
        int statusHeight = 0;

        ADSuyiAdSize adSuyiAdSize = new ADSuyiAdSize(width, height - statusHeight);

        String adSize = width + "*" + (height - statusHeight);

        ADSuyiExtraParams params = new ADSuyiExtraParams.Builder()
                .adSize(adSuyiAdSize)
                .build();

        suyiSplashAd.setLocalExtraParams(params);

        suyiSplashAd.setImmersive(false);
        suyiSplashAd.setListener(new ADSuyiSplashAdListener() {
            @Override
            public void onAdReceive(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告获取成功回调... ");
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
                ReportUtils.reportAd(SplashActivity.this,
                        1,
                        AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                        AdVendor.admobile.getName(), adSize);
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
                ReportUtils.reportAd(SplashActivity.this,
                        2,
                        AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                        AdVendor.admobile.getName(), adSize);
            }

            @Override
            public void onAdClose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告关闭回调，需要在此进行页面跳转");
                // Close and skip both record and leave; the adShowRecorded flag keeps a second
                // callback from counting twice, and isFinishing in gotoHomePage keeps it from
                // opening home twice.
                recordAdShown(AdPosition.SPLASH);
                gotoHomePage(skipToCamera);
            }

            @Override
            public void onAdSkip(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告跳过回调，不一定准确，埋点数据仅供参考... ");
                recordAdShown(AdPosition.SPLASH);
                gotoHomePage(skipToCamera);
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                if (adSuyiError != null) {
                    Log.d(TAG, "onAdFailed----->" + adSuyiError.toString());
                }

                // A failure, with or without an error object, switches to the built-in ad without
                // counting its close.
                loadSkyworthFallback();
            }

            @Override
            public void onReward(ADSuyiAdInfo adInfo) {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "倒计时剩余时长（单位秒）" + millisUntilFinished);
            }
        });

        // With nothing queued the ad loads now; otherwise the system permission dialog comes
        // first.
        if (pendingPermissions.isEmpty()) {
            loadAdSuyiSplashAd();
        } else {
            ActivityCompat.requestPermissions(this,
                    pendingPermissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Starts the topon path: privacy hooks and SDK init, then a splash ad whose listener shows it
     * on load if ready, falls back to the built-in ad on no fill or not-ready, and sends dismiss
     * through the canJump gate. Width and height go in as local extras, and entryAdScenario is
     * called for the placement before loadAd.
     */
    private void initTopOnSdkAndLoadSplashAd() {
        ATSDK.setNetworkLogDebug(false);
        Log.i(TAG,"TopOn SDK version: "+ATSDK.getSDKVersionName());
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        String adSize = width + "*" + height;
        // With the Mdid helper switched off, getDevOaid below supplies the OAID from the stored id
        // supplier, read on each call; IMEI and GAID are returned as null.
        ATChinaSDKHandler.setAllowUseMdidSDK(false);
        ATSDK.setATPrivacyConfig(new ATPrivacyConfig() {
            @Override
            public String getDevOaid() {
                IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(SplashActivity.this);
                return idSupplier != null ? idSupplier.getOAID() : "";
            }

            @Override
            public String getDevImei() {
                return null;
            }

            @Override
            public String getDevGaid() {
                return null;
            }

        });
        // The privacy config is set before init, and init runs on the application context before
        // the ad object is created.
        ATSDK.init(getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        Logger.d(TAG, "TopOn initTopOnSdkAndLoadSplashAd");
        //创建一个开示广告的实例，并依次传入该对象、广告位Placement ID（必须参数）、ATSplashExListener（必须参数）。
        topOnSplashAd = new ATSplashAd(SplashActivity.this, "YOUR_TOPON_SPLASH_PLACEMENT_ID",
                new ATSplashExListener() {

                    /**
                     * Callback when an Ad is clicked
                     * 开屏广告点击回调
                     */
                    @Override
                    public void onAdClick(ATAdInfo entity) {
                        Log.i(TAG,"TopOn onAdClick---------:" + entity.toString());
                        ReportUtils.reportAd(SplashActivity.this,
                                2,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.topon.getName(), adSize);
                    }

                    /**
                     * Callback when an Ad is dismissed
                     * 开屏广告关闭回调
                     */
                    @Override
                    public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                        Log.i(TAG,"TopOn onAdDismiss---------:" + entity.toString());
                        recordAdShown(AdPosition.SPLASH);
                        goNextIfReady();
                    }

                    /**
                     * Callback for when load timeout
                     * 开屏广告加载超时回调
                     */
                    @Override
                    public void onAdLoadTimeout() {
                        Log.i(TAG,"TopOn onAdLoadTimeout---------");
                    }

                    /**
                     * 开屏广告加载完成回调，展示前做isAdReady校验，通过后show，否则回退到原厂广告
                     * @param isTimeout Whether it is time out 是否超时
                     */
                    @Override
                    public void onAdLoaded(boolean isTimeout) {
                        Log.i(TAG,"TopOn onAdLoaded---------isTimeout:" + isTimeout);
                        // isTimeout is only logged; readiness alone decides between showing and
                        // falling back.
                        if (topOnSplashAd.isAdReady()) {
                            Log.i(TAG,"SplashAd is ready to show.");
                            topOnSplashAd.show(SplashActivity.this, splashContainer);
                        } else {
                            Log.i(TAG,"SplashAd isn't ready to show, start to request.");
                            loadSkyworthFallback();
                        }
                    }

                    /**
                     * Callback when an AD is shown successfully
                     * 开屏广告展示成功回调
                     */
                    @Override
                    public void onAdShow(ATAdInfo entity) {
                        Log.i(TAG,"TopOn onAdShow---------:" + entity.toString());
                        ReportUtils.reportAd(SplashActivity.this,
                                1,
                                AdPosition.SPLASH.getName(), ReportUtils.ADVERTISING_TYPE_BOOT,
                                AdVendor.topon.getName(), adSize);
                    }

                    /**
                     * Callback when failed to load Splash AD
                     * 开屏广告加载失败回调
                     */
                    @Override
                    public void onNoAdError(AdError adError) {
                        Log.i(TAG,"TopOn onNoAdError---------:" + adError.getFullErrorInfo());
                        // No fill switches to the built-in ad, whose close is not counted as a
                        // show.
                        loadSkyworthFallback();
                    }

                    @Override
                    public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {

                    }

                }, 5000, "");

        // Width and height in pixels reach the SDK through the key_width and key_height local
        // extras before loading.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        topOnSplashAd.setLocalExtra(localMap);

        //开屏广告准备加载接口调用
        ATSplashAd.entryAdScenario("YOUR_TOPON_SPLASH_PLACEMENT_ID", "");
        // These listeners only log each ad source's bidding or load attempt, fill or failure; no
        // navigation depends on them.
        topOnSplashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                Log.i(TAG, "TopOn onAdSourceBiddingAttempt: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                Log.i(TAG, "TopOn onAdSourceBiddingFilled: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                Log.i(TAG, "TopOn onAdSourceBiddingFail Info: " + atAdInfo.toString());
                Log.i(TAG, "TopOn onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                Log.i(TAG, "TopOn onAdSourceAttempt: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                Log.i(TAG, "TopOn onAdSourceLoadFilled: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                Log.i(TAG, "TopOn onAdSourceLoadFail Info: " + atAdInfo.toString());
                Log.i(TAG, "TopOn onAdSourceLoadFail error: " + adError.getFullErrorInfo());
            }

        });
        topOnSplashAd.loadAd();
    }

    /**
     * Shared by the no-permissions path and onRequestPermissionsResult; suyiSplashAd must already
     * exist, so it may only run after initAdSuyiSplashAd.
     */
    private void loadAdSuyiSplashAd() {
        //开始请求广告，adPlaceId传入自己的广告位Id
        suyiSplashAd.loadAd("YOUR_ADSUYI_SPLASH_POS_ID");
    }

    /**
     * The first call during a pause only sets canJump; a call while it is true opens home.
     * Example: the user taps a beizi ad, onPause clears canJump, the close callback then sets it
     * true, and the next onResume calls back here and leaves.
     */
    private void goNextIfReady() {
        Log.d(TAG, "next: ");
        if (canJump) {
            gotoHomePage(skipToCamera);
        } else {
            canJump = true;
        }
    }


    /**
     * The flag is set after recordAdsShownInfo returns; since that write runs synchronously and
     * reports failures only to its own onError, a failed write still leaves the flag set.
     */
    private void recordAdShown(@NonNull AdPosition position) {
        if (adShowRecorded) {
            Logger.w(TAG, "had record ad show info:" + position);
            return;
        }
        recordAdsShownInfo(position);
        adShowRecorded = true;
    }

    /**
     * Updates the persisted per-position show counts: the stored JSON array is parsed, the entry
     * for this position is updated or added, and the whole list is written back. It is static and
     * reads preferences through App.getInstance, so it needs no activity.
     */
    public static void recordAdsShownInfo(@NonNull AdPosition position) {
        // No scheduler is applied, so the read, update and write run synchronously on the calling
        // thread; an exception thrown inside subscribe, such as a Gson parse error, arrives in
        // onError.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                String adShowInfos = PreferenceHelper.getAdvertiserShowInfo(App.getInstance());
                Gson gson = new Gson();
                AdShowRecord[] adShowRecords = gson.fromJson(adShowInfos, AdShowRecord[].class);
                List<AdShowRecord> recordList = new ArrayList<>();
                if (adShowRecords != null) {
                    recordList.addAll(Arrays.asList(adShowRecords));
                }
                AdShowRecord positionRecord = null;
                // The loop does not stop at the first hit, so with duplicate entries for one
                // position the last one is updated.
                for (AdShowRecord record : recordList) {
                    if (TextUtils.equals(record.getType(), position.getName())) {
                        positionRecord = record;
                    }
                }
                // A first show starts both counters at one with the current time.
                if (positionRecord == null) {
                    Logger.w(TAG, "record IS NULL");
                    positionRecord = new AdShowRecord();
                    positionRecord.setType(position.getName());
                    positionRecord.setTimes(1);
                    positionRecord.setTotalTimes(1);
                    positionRecord.setLastShowTime(System.currentTimeMillis());
                    recordList.add(positionRecord);
                } else {
                    // times counts shows on the current calendar day: a record last shown
                    // yesterday with times 4 and totalTimes 20 becomes times 1 and totalTimes 21,
                    // while one last shown earlier today becomes 5 and 21.
                    if (DateUtils.isToday(positionRecord.getLastShowTime())) {
                        Logger.w(TAG, "isToday");
                        positionRecord.incrementTimes();
                    } else {
                        Logger.w(TAG, "setTimes 1");
                        positionRecord.setTimes(1);
                    }
                    positionRecord.incrementTotalTimes();
                    positionRecord.setLastShowTime(System.currentTimeMillis());
                }

                Logger.d(TAG, "splash ad show times:" + positionRecord.getTimes()+ ", total time:" + positionRecord.getTotalTimes());
                // Records for other positions are written back unchanged along with the updated
                // one.
                adShowInfos = gson.toJson(recordList);
                PreferenceHelper.setAdvertiserShowInfo(App.getInstance(), adShowInfos);
                emitter.onComplete();
            }
        }).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {
                Logger.w(TAG, "onNext:");
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; the stored records stay as they were because the write
                // is the last step before completion.
                Logger.w(TAG, "onError， recordAdsShownInfo error:" + e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Opens home only if the activity is not already finishing, then finishes. The parameter
     * shadows the field of the same name, and every caller here passes the field; HomeActivity
     * receives its inverse as the second argument.
     */
    @Override
    public void gotoHomePage(boolean skipToCamera) {
        Logger.d(TAG, "gotoCameraListPage");
        if (!isFinishing()) {
            HomeActivity.startWithBanner(SplashActivity.this, (!skipToCamera), null);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Logger.d(TAG, "splash finish");
        // Runs after super.finish; gotoHomePage, gotoLoginPage and meishu's onAdSkip all end here,
        // so the app-wide notification switch is turned on whichever page comes next.
        App.getInstance().setNotificationEnabled(true);
    }

    @Override
    public Context getContext() {
        return SplashActivity.this;
    }

    /**
     * Decides the first step after launch from stored login state. A forced logout starts the
     * presenter; otherwise a running presenter is stopped, and with the presenter not running the
     * login page opens at once.
     */
    @Override
    protected void getData() {
        boolean forceLogout = PreferenceHelper.isForceLogout(this);
        Logger.i(TAG, "forceLogout:" + forceLogout);
        if (forceLogout) {
            Logger.w(TAG, "force Logout");
            presenter.start();
        } else {
            if (presenter.isRunning()) {
                if (!DeviceUtils.isNetworkConnected(this)) {
                    // The agreement report is sent only while offline, before the presenter is
                    // stopped.
                    AgreementReporter.report(App.getInstance());
                }
                presenter.stop();
            } else {
                Logger.w(TAG, "account not have token");
                gotoLoginPage();
            }
        }
    }

    /**
     * Guarded by isFinishing like gotoHomePage, so whichever of the two runs first is the only
     * page started.
     */
    @Override
    public void gotoLoginPage() {
        if (!isFinishing()) {
            LoginHelper.startLoginActivity(SplashActivity.this);
            finish();
        }
    }

    @Override
    protected void initUI() {
        Log.d(TAG, "initUI: ");
        splashContainer = findViewById(R.id.splash_container);
    }

    /**
     * Only logs; this callback does not change the splash flow.
     */
    @Override
    public void onAliIoTTokenInvalid() {
        Logger.w(TAG, "onAliIoTTokenInvalid");
    }

    /**
     * The presenter and strategy are built before getData, which uses the presenter at once;
     * adManager is needed later by onLoginSuccess and selectSplashAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash, true);
        presenter = new SplashPresenter(this);
        adManager = new AdsRandomStrategy();
        getLifecycle().addObserver((SplashPresenter) presenter);

        ReportUtils.reportAppStart(this);

        getData();
    }

    /**
     * In local mode the built-in ad loads directly, without config, show counts or selectSplashAd,
     * and its close counts as a show. Otherwise a fresh cache (under two days old) is used, an
     * empty or stale one falls back to the server request, and a request error falls back to the
     * cache without the age check. Whatever config arrives goes to adManager; completion reads the
     * show records, which in turn runs selectSplashAd.
     */
    @Override
    public void onLoginSuccess() {
        if (DeviceUtils.isLocalMode()) {
            loadSkyworthSplashAd();
        } else {
            // 尝试将advertiserConfig 从 缓存中解析
            // 如果cache中有数据，继续请求advertiserConfig
            // 否则重新请求新的 advertiserConfig，注意超时的的处理，避免终端死等
            loadAdvertiserConfigFromCache()
                    .filter(new Predicate<AdConfig>() {
                        @Override
                        public boolean test(AdConfig advertiserConfig) throws Exception {
                            long time = advertiserConfig.getCacheCreateTime();
                            long now = System.currentTimeMillis();
                            long dur = (now - time);

                            Log.d(TAG, "test: advertiserConfig cache is valid ? cache create time is " + (dur / 1000));
                            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. A cache made 30 hours ago
                            // (108,000,000 ms) passes; one made 50 hours ago (180,000,000 ms) is
                            // dropped, leaving the stream empty so switchIfEmpty sends the server
                            // request.
                            return dur < 2 * 24 * 60 * 60 * 1000;
                        }
                    })
                    .switchIfEmpty(requestAdvertiserConfig())
                    .onErrorResumeNext(loadAdvertiserConfigFromCache())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<AdConfig>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        /**
                         * the first result from cache for speed up , which may be expired.
                         * if needs update
                         */
                        @Override
                        public void onNext(AdConfig advertiserConfig) {
                            Log.d(TAG, "AdvertiserConfig load success");

                            // loadAdvertiserConfigFromCache marks its result as loaded, so a
                            // config taken from the cache, fresh or reached through the error
                            // fallback, triggers a background request that refreshes the stored
                            // copy for the next launch; this run still uses the cached one.
                            if (advertiserConfig.isLoaded()) {
                                //advertiserConfig 来自缓存，需要更新缓存  后台去请求
                                Disposable disposable = requestAdvertiserConfig()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<AdConfig>() {
                                            @Override
                                            public void accept(@NonNull AdConfig adConfig) throws Exception {
                                                Log.d(TAG, "requestAdvertiserConfig cache success");
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable throwable) throws Exception {
                                                Log.d(TAG, "update ads config cache requestAdvertiserConfig: failed");
                                                Logger.d(TAG, "requestAdvertiserConfig error:" + throwable);
                                                throwable.printStackTrace();
                                            }
                                        });
                                compositeDisposable.add(disposable);
                            }

                            // Set on every emission, so the strategy ends up with the last config
                            // the stream delivered.
                            adManager.setConfig(advertiserConfig);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error that the cache fallback could not absorb loads the built-in
                            // ad, and loadLastAdsShowInfo and selectSplashAd are not reached.
                            Log.d(TAG, "get ads strategy failed , go home directly");
                            loadSkyworthFallback();
                        }

                        @Override
                        public void onComplete() {
                            // get show ads info
                            loadLastAdsShowInfo();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the gate here means a close callback that arrives while something covers the
        // splash only arms goNextIfReady instead of opening home.
        canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_PERMISSIONS == requestCode) {
            // Loads the AdSuyi ad for this request code whatever the grant results are.
            loadAdSuyiSplashAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + selectedAdPlatform + " canJump = " + canJump);
        // Only the three vendors whose close callbacks use goNextIfReady resume into it. A true
        // canJump here means such a callback already ran during the pause, so this call opens
        // home.
        if ((selectedAdPlatform == AdVendor.meishu || selectedAdPlatform == AdVendor.topon|| selectedAdPlatform== AdVendor.beizi) && canJump) {
            goNextIfReady();
        }
        // Set after the check, so a resume without a pending close only marks the activity as
        // ready to leave on the next close callback.
        canJump = true;
    }



    /**
     * The only writer of skipToCamera; every navigation call here reads the field when it fires,
     * so the latest value set before leaving is the one used.
     */
    @Override
    public void setSkipToCamera(boolean enabled) {
        skipToCamera = enabled;
    }

    /*
     * 加载缓存中的广告配置信息
     * */
    public Observable<AdConfig> loadAdvertiserConfigFromCache() {
        // Emits the cached config at most once and then completes; a missing or unparseable cache
        // yields an empty stream, which the caller's switchIfEmpty turns into a server request.
        // Marking the result loaded tells onLoginSuccess it came from the cache.
        return Observable.create(new ObservableOnSubscribe<AdConfig>() {
            @Override
            public void subscribe(ObservableEmitter<AdConfig> emitter) throws Exception {
                Log.d(TAG, "advertiser loadFromCache");
                String advertiserJson = PreferenceHelper.getAdvertiserConfigCache(SplashActivity.this);
                try {
                    AdConfig advertiserConfig = new Gson().fromJson(advertiserJson, AdConfig.class);
                    Log.d(TAG, "subscribe: advertiserConfig is null : " + (advertiserConfig == null));
                    if (advertiserConfig != null) {
                        // from cache
                        advertiserConfig.setLoaded(true);
                        emitter.onNext(advertiserConfig);
                    }
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "advertiser loadFromCache:cache parse error");
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Reads the stored show records on an io thread, hands them to adManager on the main thread,
     * and calls selectSplashAd from onComplete, so vendor choice sees the records whenever they
     * parse.
     */
    public void loadLastAdsShowInfo() {
        Observable.create(new ObservableOnSubscribe<List<AdShowRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AdShowRecord>> emitter) throws Exception {
                Log.d(TAG, "load Last Ads Show Info");
                String adsShownInfoJson = PreferenceHelper.getAdvertiserShowInfo(SplashActivity.this);
                try {
                    AdShowRecord[] adsShownInfoList = new Gson().fromJson(adsShownInfoJson, AdShowRecord[].class);
                    Log.d(TAG, "subscribe: adsShownInfo is null : " + (adsShownInfoList == null));
                    // With no array parsed, an empty list replaces the strategy's records rather
                    // than null.
                    emitter.onNext(adsShownInfoList != null ? Arrays.asList(adsShownInfoList) : Collections.<AdShowRecord>emptyList());
                } catch (JsonSyntaxException e) {
                    // On a parse error no list is emitted, but the stream still completes below,
                    // so selectSplashAd runs with whatever records the strategy already had.
                    Log.d(TAG, "adsShownInfo loadFromCache:cache parse error");
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<AdShowRecord>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<AdShowRecord> adsShownInfos) {
                        adManager.replaceShowRecords(adsShownInfos);
                    }

                    // An error here ends the stream without onComplete, so selectSplashAd does not
                    // run from this path.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        selectSplashAd();
                    }
                });
    }

    /**
     * 请求广告配置，请求结果如果成功缓存到线下
     * 3 retries, 5000 ms timeout
     */
    Observable<AdConfig> requestAdvertiserConfig() {
        // Up to three resubscriptions follow an error, and since timeout sits after retry, one
        // 5,000 ms limit covers the whole attempt including retries. A 200 response is stamped
        // with the current time and saved to the cache.
        Log.d(TAG, "requestAdvertiserConfig: ");
        return ApiClient.getInstance().getAdvertiserConfig()
                .retry(3L)
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .map(new Function<AdConfigResponse, AdConfig>() {
                    @Override
                    public AdConfig apply(AdConfigResponse adConfigResponse) throws Exception {
                        Log.d(TAG, "queryAdvertiserConfig success");
                        AdConfig advertiserConfig = null;
                        // Any other code makes map return null, which RxJava 2 rejects with a
                        // NullPointerException; onLoginSuccess's onErrorResumeNext then reads the
                        // cache instead, and the background refresh only logs the error.
                        if (adConfigResponse.getCode() == 200) {
                            advertiserConfig = adConfigResponse.getData();
                            // The two-day filter in onLoginSuccess measures the cache's age from
                            // the timestamp set here.
                            advertiserConfig.setCacheCreateTime(System.currentTimeMillis());
                            // 保存到缓存
                            String advertiserJson = new Gson().toJson(advertiserConfig);
                            PreferenceHelper.setAdvertiserConfigCache(SplashActivity.this, advertiserJson);
                        }
                        return advertiserConfig;
                    }
                });
    }

}
