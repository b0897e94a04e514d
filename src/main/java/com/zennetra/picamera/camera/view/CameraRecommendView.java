/*
 * Shows a recommendation banner image with a close button and a countdown over the camera page.
 * bind fetches the banner config for the live or playback position. requestBanner then checks
 * frequency rules kept in preferences as a JSON list of show records: when no banner is offered it
 * resets that record, and otherwise it shows the first banner and starts the countdown. The
 * countdown hides the view when it ends, close hides it at once, and tapping the image opens the
 * banner through AdBannerHelper.
 */
package com.zennetra.picamera.camera.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.ads.AdPosition;
import com.zennetra.picamera.ads.AdShowRecord;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.ad.AdBannerHelper;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.skyhttp.model.PopupDisplayConfig;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.PreferenceHelper;

import com.zennetra.picamera.skyhttp.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraRecommendView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = "CameraRecommendView";

    private TextView countdownView = null;
    private ImageView closeView = null;
    private ImageView recommendView = null;

    /**
     * Set only once a banner is actually shown; openBannerDetail does nothing while it is null.
     */
    private PopupDisplayConfig bannerConfig = null;
    private Disposable countdownDisposable;

    public CameraRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_camera_recommend, this);
        countdownView = findViewById(R.id.view_countdown);
        closeView = findViewById(R.id.view_close);
        recommendView = findViewById(R.id.view_recommend);

        closeView.setOnClickListener(this::onClick);
        recommendView.setOnClickListener(this::onClick);
    }

    public void onBannerVisibilityChange(CameraInfo camera, boolean isVisible) {
    }

    /**
     * Asks the cloud for the camera's recommendation banner of the live page, or of the playback
     * page when playback is true; the answer goes to requestBanner on the main thread.
     */
    public void bind(CameraInfo camera, boolean playback) {
        AdPosition position = playback ? AdPosition.PlaybackRecommend : AdPosition.DetailRecommend;
        // The subscription is kept so onDetachedFromWindow can dispose it; errors are only logged,
        // and the view stays as it was.
        countdownDisposable = ApiClient.getInstance().getBannerConfig(camera.getIotId(), position.getName(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> requestBanner(playback, response), CameraRecommendView::onBannerErrorConsumer);
    }

    /**
     * Zeroes the show count, total count and last show time of this position's record, then writes
     * the whole list back. If several records share the type, the loop keeps the last one; with no
     * matching record nothing is written.
     */
    private void clearShowCounter(AdPosition position) {
        String counter = PreferenceHelper.getAdvertiserShowInfo(App.getInstance());
        Gson gson = new Gson();
        AdShowRecord[] axsArray = gson.fromJson(counter, AdShowRecord[].class);
        List<AdShowRecord> axsList = new ArrayList<>();

        if (axsArray != null) {
            axsList.addAll(Arrays.asList(axsArray));
        }

        AdShowRecord ls = null;
        for(AdShowRecord temp : axsList) {
            if(TextUtils.equals(temp.getType(),position.getName())) {
                ls = temp;
            }
        }

        if(ls == null) {
            Log.d(TAG, "clearShowCounter: ads pos has never displayed ads");
            return;
        }
        ls.setLastShow(0L);
        ls.setTimes(0);
        ls.setTotalTimes(0);
        Logger.info(TAG, "splash ad show times:"+ls.getTimes()+", total time:"+ls.getTotalTimes());

        String result = gson.toJson(axsList);
        PreferenceHelper.setAdvertiserShowInfo(App.getInstance(), result);
    }

    /**
     * Returns true to skip when the config or its image URL is missing. A position never shown
     * before always passes. Otherwise a show within the last 20 minutes (20*60*1000 = 1,200,000
     * ms) blocks it, and so does reaching either the daily limit dayDisplayNum or the lifetime
     * limit deviceDisplayNum.
     */
    private boolean shouldSkipAds(PopupDisplayConfig ads, AdPosition position) {
        boolean skipAds = true;
        if(ads == null) {
            Logger.error(TAG, "config is null, skip!");
            return skipAds;
        }
        if(TextUtils.isEmpty(ads.getImageUrl())) {
            Logger.error(TAG, "image path is null, skip!");
            return skipAds;
        }
        String counter = PreferenceHelper.getAdvertiserShowInfo(App.getInstance());
        Gson gson = new Gson();
        AdShowRecord[] axsArray = gson.fromJson(counter, AdShowRecord[].class);
        List<AdShowRecord> axsList = new ArrayList<>();
        if (axsArray != null) {
            axsList.addAll(Arrays.asList(axsArray));
        }

        AdShowRecord ls = null;
        for(AdShowRecord temp : axsList) {
            if(TextUtils.equals(temp.getType(),position.getName())) {
                ls = temp;
            }
        }

        if(ls == null) {
            Log.d(TAG, "skipAds: ads pos has never displayed ads");
            return false;
        }
        long nowTime = System.currentTimeMillis();
        long lastShow = ls.getLastShow();
        if(nowTime - lastShow < 20*60*1000) {
            Log.d(TAG, "skipAds: does not meet the minimum delivery interval");
            return skipAds;
        }
        // The daily count restarts when the last show was not today; the reset only feeds the
        // comparison below and is not saved here. Example: last show yesterday with times 3 and
        // dayDisplayNum 3 gives times 0, so only the total limit can still block.
        if (!DateUtils.isToday(lastShow)) {
            ls.setTimes(0);
        }
        int times = ls.getTimes();
        int dayDisplayTimes = ads.getDayDisplayNum();
        Log.d(TAG, "Daily frequency control:"+times+" < "+dayDisplayTimes);
        int totalTimes = ls.getTotalTimes();
        int deviceDisplayNum = ads.getDeviceDisplayNum();
        Log.d(TAG, "total times control:"+totalTimes+" < "+deviceDisplayNum);
        if(times >= dayDisplayTimes || totalTimes >= deviceDisplayNum) {
            return skipAds;
        }
        return false;
    }

    private void openBannerDetail() {
        // AdBannerHelper needs an Activity, so a non-Activity context or a missing banner makes a
        // tap on the image do nothing.
        if (!(getContext() instanceof Activity)) {
            Logger.error(TAG, "context not Activity");
            return;
        }

        if (null == bannerConfig) {
            Logger.error(TAG, "banner config is null");
            return;
        }

        AdBannerHelper.openBanner((Activity) getContext(), bannerConfig);
    }

    private void requestBanner(boolean playback, ApiResponse<BannerList> apiResponse) throws Exception{
        Logger.info(TAG, "requestBanner:"+apiResponse);
        // A non-Activity or destroyed Activity context drops the response without touching the
        // views.
        if (!(getContext() instanceof Activity)) {
            Logger.error(TAG, "context not Activity");
            return;
        }

        if (((Activity) getContext()).isDestroyed()) {
            Logger.info(TAG, "activity is destroyed");
            return;
        }

        // Only a 200 code with data is acted on; any other response leaves the view and the stored
        // counters unchanged.
        if (null != apiResponse && apiResponse.getCode() == 200 && null != apiResponse.getData()) {
            List<PopupDisplayConfig> banners = apiResponse.getData().getBanners();
            AdPosition position = playback ? AdPosition.PlaybackRecommend : AdPosition.DetailRecommend;
            // An empty banner list resets this position's show record, so the frequency limits
            // start over when a banner is offered again.
            if (null == banners || banners.isEmpty()) {
                clearShowCounter(position);
                return;
            }

            PopupDisplayConfig banner = apiResponse.getData().getBanners().get(0);
            boolean skipAds = shouldSkipAds(banner,position);
            if(skipAds) {
                return;
            }

            // bannerConfig is stored before the view becomes visible, so a tap on the image finds
            // it; the show is recorded for this position only after display begins.
            bannerConfig = banner;
            setVisibility(VISIBLE);
            Glide.with(recommendView).load(banner.getImageUrl()).into(recommendView);
            countdownTimer.start(banner.getCountdownSeconds());
            SplashActivity.recordAdsShownInfo(position);
        }
    }

    private static void onBannerErrorConsumer(Throwable throwable) throws Exception{
        Logger.error(TAG, "requestBanner error:" + throwable);
    }

    private static void onBannerErrorHandler(Throwable throwable) throws Exception{
        Logger.error(TAG, "requestBanner error:" + throwable);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close only hides the view; the countdown is not cancelled here.
        if (viewId == R.id.view_close) {
            setVisibility(GONE);
        } else if (viewId == R.id.view_recommend) {
            openBannerDetail();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Disposing stops a pending banner request from reaching requestBanner after detach; the
        // countdown is cancelled as well.
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        countdownTimer.cancel();
    }

    /**
     * Ticks once a second, and each tick writes the value it is given followed by the seconds
     * string; finishing hides the whole view. The field is initialised before the constructor body
     * runs, so it already exists when a banner starts it.
     */
    protected CountdownTimer countdownTimer = new CountdownTimer(1L, TimeUnit.SECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        protected void onFinish(CountdownTimer timer) {
            CameraRecommendView.this.setVisibility(GONE);
        }

        @Override
        protected void onTick(CountdownTimer timer, long millisUntilFinished) {
            countdownView.setText(millisUntilFinished + getResources().getString(R.string.second));
        }
    });
}
