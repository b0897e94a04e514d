package com.zennetra.picamera.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.banner.BannerConfigResponse;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.model.BannerList;

import io.reactivex.Observable;
import retrofit2.Response;

/**
 * Loads the banner configuration from the cloud and carries out a tapped banner's action.
 */
public final class AdBannerHelper {
    private static final String TAG = "AdBannerHelper";
    /**
     * The product whose banners the app shows.
     */
    static final String PRODUCT_CODE = "picamera";

    private AdBannerHelper() {
    }

    /**
     * The banner configuration reply; an HTTP error or an empty body is an error of the stream.
     */
    public static Observable<BannerResponse> requestBanners() {
        return Observable.fromCallable(() -> {
            Response<BannerConfigResponse> response = ApiClient.getSkyService().getAllBannerConfig(PRODUCT_CODE).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("banner request failed: " + response.code());
            }
            return (BannerResponse) response.body();
        });
    }

    /**
     * Blocking: the banner list of the reply, or null when there is none. Call off the main thread.
     */
    public static BannerList loadBannerList() {
        try {
            BannerResponse response = requestBanners().blockingFirst();
            if (response.getCode() == 200 && response.getData() != null && response.getData().getResult() != null) {
                return response.getData().getResult().getBannerList();
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "loadBannerList: " + e);
        }
        return null;
    }

    public static void openBanner(Activity activity, Banner2 banner) {
        handleAction(activity, banner);
    }

    public static void handleAction(Activity activity, BannerAction action) {
        if (activity == null || action == null) {
            return;
        }
        String url = action.getJumpUrl();
        switch (action.getActionType()) {
            case BannerAction.ACTION_WEB_PAGE:
                if (!TextUtils.isEmpty(url)) {
                    ProtocolActivity.start(activity, url);
                }
                break;
            case BannerAction.ACTION_CLOUD_MARKET:
                CloudMarketActivity.start(activity, (String) null);
                break;
            case BannerAction.ACTION_BROWSER:
                if (!TextUtils.isEmpty(url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
            default:
                Logger.debug(TAG, "banner without action: " + action.getActionType());
                break;
        }
    }
}
