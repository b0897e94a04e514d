/*
 * Runs the About screen, which shows the app logo with rounded corners, a version row, links to
 * the terms and privacy pages, and a hidden tap sequence that opens the build info page. On
 * creation, getData either reuses version details already cached in ApkVersionManager to set the
 * red dot on the version row, or queries the upgrade server without any toasts. Tapping the
 * version row queries again with toasts: requestApkVersionInfo runs the blocking call on an io
 * thread and hands the Retrofit response to processCheckVersionResponse on the main thread. That
 * method checks each layer of the reply and, when the version code is newer, caches the details,
 * updates the dot and starts or reports a download. Restricted builds make no query and hide the
 * protocol and hotline rows.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.R;
import com.zennetra.picamera.upgrade.ApkDownloadTasks;
import com.zennetra.picamera.upgrade.ApkInstaller;
import com.zennetra.picamera.upgrade.ApkVersionInfo;
import com.zennetra.picamera.upgrade.ApkVersionManager;
import com.zennetra.picamera.upgrade.ApkVersionResponse;
import com.zennetra.picamera.upgrade.AppVersionInfo;
import com.zennetra.picamera.transform.RoundedCornersTransform;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";

    /**
     * Version row whose red dot marks an available upgrade; it is assigned in initUI, and the
     * update methods use it without a null check, so initUI must have run before them.
     */
    private CommonSettingItemView3 versionItemView;
    private ImageView logoView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Called after setContentView so that the views the update check touches exist.
        getData();
    }
    
    @Override
    protected void getData() {
        super.getData();

        // Restricted builds never reach the upgrade server, either here or from a tap in
        // checkForUpdate.
        if (!DeviceUtils.isRestrictedBuild()) {
            refreshUpdateState();
        }
    }
    
    @Override
    protected void initUI() {
        versionItemView = findViewById(R.id.view_version_number);
        versionItemView.setRightTitle("1.00.01");

        logoView = findViewById(R.id.view_logo_icon);
        logoView.setOnClickListener(this);
        findViewById(R.id.view_version_number).setOnClickListener(this);
        findViewById(R.id.view_service_term).setOnClickListener(this);
        findViewById(R.id.view_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.view_customer_hotline).setOnClickListener(this);
        findViewById(R.id.view_logo_text).setOnClickListener(this);

        // Corner radius comes from a dimension resource and is applied to all four corners;
        // applyDefaultRequestOptions makes it the default for this Glide request manager.
        int radius = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        RoundedCornersTransform transform = new RoundedCornersTransform(radius, 0, RoundedCornersTransform.CornerType.ALL);
        Glide
                .with(this).applyDefaultRequestOptions(RequestOptions.bitmapTransform(transform))
                .load(Integer.valueOf(R.mipmap.ic_launcher))
                .into(logoView);
        // Restricted builds hide all three informational rows, and shouldHideHotline can hide the
        // hotline row on its own in any build.
        if (DeviceUtils.isRestrictedBuild()) {
            findViewById(R.id.view_service_term).setVisibility(View.GONE);
            findViewById(R.id.view_privacy_agreement).setVisibility(View.GONE);
            findViewById(R.id.view_customer_hotline).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_version_number).setOnClickListener(this);
        }
        if (DeviceUtils.shouldHideHotline()) {
            findViewById(R.id.view_customer_hotline).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the terms and privacy cases set a URL, so ProtocolActivity opens only for those two
        // rows; the other cases act directly or do nothing.
        String html = null;
        switch (v.getId()) {
            case R.id.view_service_term:
                html = ProtocolActivity.SERVICE_TERMS_URL;
                break;
            case R.id.view_privacy_agreement:
                html = ProtocolActivity.PRIVACY_POLICY_URL;
                break;
            case R.id.view_customer_hotline:
                break;
            case R.id.view_version_number:
                checkForUpdate();
                break;
            case R.id.view_logo_icon:
                break;
            case R.id.view_logo_text:
                handleEasterEggClick();
                break;
            default:
                // Unexpected ids are logged by their R.id field name so the view can be
                // identified.
                Logger.error(TAG, "onClick unhandle click event of view: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
        if (html != null) {
            ProtocolActivity.start(this, html);
        }
    }

    /**
     * Tap-sequence state lives for as long as this activity instance; with lastClickTime at 0, the
     * first tap always counts as the start of a new sequence.
     */
    private long lastClickTime = 0;
    int clickCount = 0;

    // Opens the build info page after more than five taps, each within 1.5 s of the previous one.
    private void handleEasterEggClick() {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // A gap longer than 1500 ms resets the count before the increment, so a slow tap
            // counts as tap 1. For example, taps at 0, 1, 2, 3, 4 and 5 s reach a count of 6 on
            // the sixth tap, which opens the page and resets the count.
            if (currentTimeMillis - lastClickTime > 1500) {
                clickCount = 0;
            }
            if (++clickCount > 5) {
                clickCount = 0;
                BuildActivity.start(this);
            }
        } finally {
            // The timestamp is recorded in finally, so it is updated on every tap, including the
            // one that opens BuildActivity.
            lastClickTime = currentTimeMillis;
        }
    }

    private void checkForUpdate() {
        if (DeviceUtils.isRestrictedBuild()) {
            return;
        }
        requestApkVersionInfo(true);
    }

    /**
     * verbose is true for a user tap and false for the silent refresh; it only controls toasts,
     * and the red dot and cache are updated either way.
     */
    private void requestApkVersionInfo(final boolean verbose) {
        // Without a connection no request is made; a silent check just logs.
        if (!App.getInstance().getDeviceManager().isConnected()) {
            Logger.info(TAG, "requestApkVersionInfo network is not available.");
            if (verbose) {
                ToastUtil.show(getString(R.string.phone_no_network));
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<Response<ApkVersionResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ApkVersionResponse>> e) throws Exception {
                // execute() blocks, which is why the work is subscribed on Schedulers.io();
                // anything it throws goes to onError instead of onNext.
                e.onNext(ApiClient.getUpgradeApi().queryAppByPkgName("com.xpt.picamera").execute());
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ApkVersionResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<ApkVersionResponse> retrofitResponse) {
                        // Nothing is processed unless isStartedState() reports true, so no toast
                        // or view change happens after the screen has left that state.
                        if (!isStartedState()) {
                            return;
                        }
                        processCheckVersionResponse(retrofitResponse, verbose);
                    }

                    // Failures thrown by execute() end here. They are logged, and toasted when
                    // verbose.
                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "requestApkVersionInfo request apk update version failed. error: " + e);
                        if (verbose && isStartedState()) {
                            ToastUtil.show(getString(R.string.request_apk_version_failed));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The do/while(false) only groups the checks: each failing check returns on its own, so the
     * code after the loop runs only when every check passed. The checks go in order: response
     * present, HTTP 200, body present, body code 0, details, version, app, package name and a
     * newer version code.
     */
    private void processCheckVersionResponse(Response<ApkVersionResponse> retrofitResponse, boolean verbose) {
        ApkVersionResponse response;
        ApkVersionInfo appDetails;
        AppVersionInfo appVersionInfo;

        do {
            if (retrofitResponse == null) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. response: null");
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            if (200 != retrofitResponse.code()) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. response code: " + retrofitResponse.code()
                        + ", message: " + retrofitResponse.message());
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            response = retrofitResponse.body();
            if (response == null) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. responseInfo: null");
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            if (response.getCode() != 0) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. responseInfo code: " + response.getCode() + ", msg: " + response.getMessage());
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            appDetails = response.getAppDetails();
            // A missing details or version object is toasted as "already newest" instead of as a
            // failure.
            if (appDetails == null) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appDetails is null");
                if (verbose) {
                    ToastUtil.show(getString(R.string.hint_version_is_new));
                }
                return;
            }

            appVersionInfo = appDetails.getAppVersion();
            if (appVersionInfo == null) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appVersion is null");
                if (verbose) {
                    ToastUtil.show(getString(R.string.hint_version_is_new));
                }
                return;
            }

            if (appDetails.getApp() == null) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appDetails.app is null");
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            // The package name in the reply must match the one sent in the query; otherwise the
            // reply is treated as a failure.
            if (!TextUtils.equals("com.xpt.picamera", appDetails.getApp().getPackageName())) {
                Logger.error(TAG, "processCheckVersionResponse request apk update version failed. " +
                        "packageName not match. app.getPackageName: " + appDetails.getApp().getPackageName());
                if (verbose) {
                    ToastUtil.show(getString(R.string.request_apk_version_failed));
                }
                return;
            }

            int curVersionCode = BuildConfig.VERSION_CODE;
            // An equal code counts as up to date; for example, server code 12 against build code
            // 12 gives no update.
            if (appVersionInfo.getVersionCode() <= curVersionCode) {
                if (verbose) {
                    ToastUtil.show(getString(R.string.hint_version_is_new));
                }
                Logger.info(TAG, "processCheckVersionResponse request apk update version success. " +
                        "not need to update. curVersionCode: " + curVersionCode + ", newVersionCode: " + appVersionInfo.getVersionCode());
                return;
            }
        } while (false);

        // Caching here lets a later refreshUpdateState set the dot without another request.
        ApkVersionManager.getInstance().setApkVersionInfo(appDetails);
        versionItemView.setShowRedDot(ApkInstaller.hasNewVersion(appDetails));
        if (verbose) {
            // While a download for these details is already running, a tap only toasts, so a
            // second upgrade is not started.
            if (ApkDownloadTasks.isDownloading(appDetails)) {
                Logger.info(TAG, "onPostExecute request apk update version success. already on running task");
                ToastUtil.show(getString(R.string.hint_apk_downloading));
                return;
            }
            ApkInstaller.startUpgrade(appDetails, this);
        }
    }

    /**
     * Prefers the cached version details; only when none are cached does it start a silent
     * request.
     */
    private void refreshUpdateState() {
        ApkVersionInfo apkInfo = ApkVersionManager.getInstance().getApkVersionInfo();
        if (apkInfo != null) {
            versionItemView.setShowRedDot(ApkInstaller.hasNewVersion(apkInfo));
        } else {
            requestApkVersionInfo(false);
        }
    }
}
