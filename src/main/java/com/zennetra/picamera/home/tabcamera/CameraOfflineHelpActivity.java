/*
 * Help page shown for an offline camera: it lists numbered troubleshooting sentences and can make
 * one phrase tappable. getData resolves the CameraInfo from the iot id extra, then builds the
 * content either at once or after an async capacity check on the io thread. initHelperContent
 * decides two flags, whether the device supports cloud and whether it is a wireless product. Those
 * flags pick one of three sentence sets and decide which phrase becomes a link. Tapping the link
 * opens the cloud market or starts loadNetworkConfigInfo, which fetches device detail and network
 * config. It then opens wireless setup or wired binding and finishes this page.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupMethod;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.DeviceInfoRepository;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CameraOfflineHelpActivity extends BaseActivity {
    private static final String TAG = "CameraOfflineHelpActivity";
    private LinearLayout contentLayout;
    private CameraInfo cameraInfo;
    /**
     * Set by initHelperContent before any content is built; it chooses the sentence set and is
     * read again when a link is tapped.
     */
    private boolean cloudSupported;
    /**
     * True for wireless or unrecognised product morphology; set together with cloudSupported
     * before the content list is built.
     */
    private boolean wirelessProduct;
    private LoadingView loadingView;

    private void addContentViews(List<String> contentList) {
        // A null list logs a warning and adds nothing; an empty list simply adds no views.
        if (contentList == null) {
            Logger.warn(TAG, "addContentList: list is empty.");
            return;
        }

        // 创建并添加帮助内容文字至View
        int order = 1;
        // Here i takes order's old value and order then grows by one, so order is always i + 1.
        // Trace: i=0 shows index 1; the update sets i=1, order=2; the next pass shows index 2 with
        // item 1.
        for (int i = 0; i < contentList.size(); i = order++) {
            TextView textView = new TextView(contentLayout.getContext());
            MarginLayoutParams layoutParams = new MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.txsize_42));
            textView.setTextColor(
                    getResources().getColor(R.color.offline_helper_page_content_color));

            // The shown number is order, the 1-based position, formatted together with the
            // sentence through the sentence_with_index resource.
            textView.setText(
                    getBaseContext().getString(R.string.sentence_with_index, order, contentList.get(i)));

            // At most one phrase per line is linked. When cloud is supported and the line holds
            // the charge-flow phrase, the reconfigure phrase is not linked even if present. The
            // reconfigure link is considered only when the first test fails and the product is
            // wireless.
            if (cloudSupported
                    && contentList.get(i)
                            .contains(
                                    getBaseContext()
                                            .getString(R.string.charge_flow))) {
                // Passes the fully formatted text, so span offsets are measured in the displayed
                // string, which includes the index.
                applyClickableSpan(
                        textView,
                        textView.getText().toString(),
                        getBaseContext().getString(R.string.charge_flow));
            } else if (wirelessProduct
                    && contentList.get(i)
                            .contains(
                                    getBaseContext()
                                            .getString(R.string.reconfig_network))) {
                applyClickableSpan(
                        textView,
                        textView.getText().toString(),
                        getBaseContext().getString(R.string.reconfig_network));
            }

            contentLayout.addView(textView);
        }
    }

    private List<String> buildContentList() {
        List<String> contentList = new ArrayList<>();
        // The cloud branch comes first, so a cloud-capable device gets these 5 lines whether it is
        // wired or wireless. Otherwise wireless products get 7 lines and wired ones get 6.
        if (cloudSupported) {
            contentList.add(getString(R.string.offline_help_content1));
            contentList.add(getString(R.string.offline_help_content_flow_overdue));
            contentList.add(getString(R.string.offline_help_content_wired));
            contentList.add(getString(R.string.offline_help_content_restart_ipc));
            contentList.add(getString(R.string.offline_help_content6_wired));
        } else {
            if (wirelessProduct) {
                contentList.add(getString(R.string.offline_help_content1));
                contentList.add(getString(R.string.offline_help_content2));
                contentList.add(getString(R.string.offline_help_content3));
                contentList.add(getString(R.string.offline_help_content4));
                contentList.add(getString(R.string.offline_help_content5));
                contentList.add(getString(R.string.offline_help_content6));
                contentList.add(getString(R.string.offline_help_content7));
            } else {
                contentList.add(getString(R.string.offline_help_content1));
                contentList.add(getString(R.string.offline_help_content2_wired));
                contentList.add(getString(R.string.offline_help_content3_wired));
                contentList.add(getString(R.string.offline_help_content4));
                contentList.add(getString(R.string.offline_help_content5_wired));
                contentList.add(getString(R.string.offline_help_content6_wired));
            }
        }
        return contentList;
    }

    /**
     * Called only after a successful config response whose config was already dereferenced, so
     * networkConfig is not null here. It returns without navigating if the camera or its device
     * info is missing.
     */
    private void gotoWiredNetworkConfig(NetworkConfig networkConfig) {
        if (cameraInfo == null) {
            Logger.error(TAG, "gotoConnectedNetwork: unexpected data,cameraInfo is NUll");
            return;
        }
        AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
        if (aliDeviceInfo == null) {
            Logger.error(TAG, "gotoConnectedNetwork: aliDeviceInfo is NUll");
            return;
        }
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(aliDeviceInfo.getProductKey());
        setupInfo.setDeviceName(aliDeviceInfo.getDeviceName());
        setupInfo.setNetworkType("wired");
        setupInfo.setSupport5G(networkConfig.supportsWifi5G());

        WiredDeviceBindActivity.start(this, setupInfo);
        // Closes the help page once binding starts, so going back does not land here.
        finish();
    }

    private void gotoWifiDeviceInit(NetworkConfig networkConfig) {
        if (cameraInfo == null) {
            Logger.error(TAG, "gotoWifiDeviceInit: unexpected data,cameraInfo is NUll");
            return;
        }
        AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
        if (aliDeviceInfo == null) {
            Logger.error(TAG, "gotoWifiDeviceInit: aliDeviceInfo is NUll");
            return;
        }
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(aliDeviceInfo.getProductKey());
        setupInfo.setDeviceName(aliDeviceInfo.getDeviceName());
        // Marks this setup run as a network setup for an existing device, which is identified by
        // the iot id set below.
        setupInfo.setTask("setup network");
        // With a config, the setup way comes from its default mode and the type is wired whenever
        // the capability contains "Wired". Without one, the setup falls back to QR code and
        // wireless.
        if (networkConfig != null) {
            setupInfo.setSetupWay(SetupMethod.fromValue(networkConfig.getDefaultConfigMode()));
            setupInfo.setNetworkType(
                    networkConfig
                                    .getNetworkCapability()
                                    .contains("Wired")
                            ? "wired"
                            : "wireless");
            setupInfo.setSupport5G(networkConfig.supportsWifi5G());
        } else {
            setupInfo.setSetupWay(SetupMethod.QR_CODE);
            setupInfo.setNetworkType("wireless");
        }
        setupInfo.setIotId(cameraInfo.getIotId());

        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    /**
     * Maps morphology codes: "1", "3" and "5" are wired (false); "2", "4" and "6" are wireless
     * (true). Example: "4" returns true with no log, while "9" logs invalid and also returns true.
     */
    private boolean isWirelessProduct(CameraInfo cameraInfo) {
        String msg;
        if (cameraInfo == null) {
            msg = "isWirelessProduct: camera is null, display default page";
        } else if (cameraInfo.getProductInfo() == null) {
            msg = "isWirelessProduct: device product info is null, display default page";
        } else if (TextUtils.isEmpty(cameraInfo.getProductInfo().getProductMorphology())) {
            msg = "isWirelessProduct: device product morphology is empty, display default page";
        } else {
            String productMorphology = cameraInfo.getProductInfo().getProductMorphology();
            switch (productMorphology) {
                case "1":
                case "3":
                case "5":
                    return false;
                case "2":
                case "4":
                case "6":
                    return true;
                default:
                    msg =
                            String.format(
                                    "isWirelessProduct: productMorphology is invalid: %s, display default page",
                                    productMorphology);
                    break;
            }
        }
        // Reached only for a null camera, missing product info, empty morphology or an
        // unrecognised code; all of these fall back to the wireless page.
        Logger.warn(TAG, msg);
        // 其他无效属性全部显示无线产品默认的帮助界面
        return true;
    }

    private void applyClickableSpan(TextView textView, String content, String targetText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The span covers the first occurrence of the target. Example: a 4-character target found
        // at offset 10 spans [10, 14), exclusive at both ends, so text typed at the edges is not
        // included.
        int start = content.indexOf(targetText);
        int end = start + targetText.length();

        ClickableSpan span =
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // cloudSupported is read at tap time: cloud devices open the cloud market
                        // for this camera, and others start the network config lookup.
                        if (cloudSupported) {
                            CloudMarketActivity.start(
                                    CameraOfflineHelpActivity.this,
                                    cameraInfo.getIotId(),
                                    cameraInfo.getDeviceName());
                        } else {
                            loadNetworkConfigInfo();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The super call applies the default link look; the color is then replaced
                        // with colorPrimary and any shadow is removed.
                        super.updateDrawState(ds);
                        ds.setColor(
                                getResources()
                                        .getColor(R.color.colorPrimary));
                        ds.clearShadowLayer();
                    }
                };

        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    private void initHelperContent(IotDevice iotDevice) {
        // 若能获取到支云的能力说明当前设备支云，
        // 此时所有产品线都按照支云内容显示
        cloudSupported = false;
        if (iotDevice != null && iotDevice instanceof CommonDeviceCapacity) {
            if (((CommonDeviceCapacity) iotDevice).hasCell()) {
                cloudSupported = true;
            }
        }

        // 判断当前是无线或有线产品
        wirelessProduct = isWirelessProduct(cameraInfo);

        // 拼接帮助内容文字列表
        List<String> contentList = buildContentList();

        // 创建并添加帮助内容文字至View
        addContentViews(contentList);
    }

    /**
     * Only the iot id goes into the Intent, and the page looks the CameraInfo up again from the
     * session holder. NEW_TASK allows a non-Activity context to start it, and SINGLE_TOP reuses an
     * instance already on top.
     */
    public static void start(Context context, @NonNull CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraOfflineHelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (cameraInfo != null) {
            intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        }
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent data = getIntent();
        if (data != null) {
            String iotId = data.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        IotDevice iotDevice =
                cameraInfo == null
                        ? null
                        : cameraInfo.getIotDevice();
        // Builds at once when the camera is unknown (default content) or its device is already
        // loaded; otherwise it waits for the capacity check. This path uses loadingView and
        // contentLayout, so initUI must have assigned them before getData runs.
        if (cameraInfo == null || iotDevice != null) {
            initHelperContent(iotDevice);
        } else {
            // 获取设备支持的能力：是否支持支云
            loadingView.setVisibility(LoadingView.VISIBLE);
            // The check runs on the io thread and its result comes back on the main thread, where
            // views are touched; the subscription is registered through addDisposable.
            CapacityChecker.checkCapacity(cameraInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new SingleObserver<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    addDisposable(d);
                                }

                                @Override
                                public void onSuccess(Boolean ret) {
                                    loadingView.setVisibility(LoadingView.GONE);
                                    // The Boolean result is not used; the device is re-read from
                                    // cameraInfo after the check completes.
                                    initHelperContent(cameraInfo.getIotDevice());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.error(
                                            TAG,
                                            "onError: get device capacity info failure, display default helper content.");
                                    loadingView.setVisibility(LoadingView.GONE);
                                    // A failed check passes a null device, which gives the
                                    // non-cloud content for the product type.
                                    initHelperContent(null);
                                }
                            });
        }
    }

    @Override
    protected void initUI() {
        contentLayout =
                (LinearLayout) findViewById(R.id.view_offline_helper_content);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    public void loadNetworkConfigInfo() {
        // With no camera, gotoWifiDeviceInit(null) logs an error and returns without navigating,
        // because it checks cameraInfo first.
        if (cameraInfo == null) {
            gotoWifiDeviceInit(null);
            return;
        }

        String productKey = cameraInfo.getProductKey();

        // The detail request is resubscribed up to 3 times on error. observeOn(io) moves the
        // flatMap, and so fetchNetworkConfig, onto the io thread.
        DeviceInfoRepository.getInstance()
                .getDeviceDetail(productKey, cameraInfo.getDeviceName(), false)
                .retry(3)
                .observeOn(Schedulers.io())
                .flatMap(
                        new Function<
                                RxResponse<DeviceDetail>,
                                SingleSource<RxResponse<NetworkConfig>>>() {
                            @Override
                            public SingleSource<RxResponse<NetworkConfig>> apply(
                                    RxResponse<DeviceDetail> response) throws Exception {
                                RxResponse<NetworkConfig> networkConfigRxResponse =
                                        new RxResponse<>();
                                // A failed detail response becomes an unsuccessful RxResponse
                                // value, not an error, so it skips the retries and reaches
                                // onSuccess, which falls back to wireless setup.
                                if (!response.isSuccess()) {
                                    String errReason =
                                            "request productInfo failed. response from productInfo request --> "
                                                    + response;
                                    networkConfigRxResponse.setMessage(errReason);
                                    networkConfigRxResponse.setSuccess(false);
                                    Logger.warn(
                                            TAG,
                                            "loadNetworkConfigInfo() request productInfo failed. response: "
                                                    + response);
                                    return Single.just(networkConfigRxResponse);
                                }
                                DeviceDetail deviceDetail = response.getData();
                                return deviceDetail.fetchNetworkConfig();
                            }
                        })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new SingleObserver<RxResponse<NetworkConfig>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onSuccess(RxResponse<NetworkConfig> networkConfigResponse) {
                                if (!networkConfigResponse.isSuccess()) {
                                    String errReason =
                                            "request networkConfig failed. response from request NetworkConfig --> "
                                                    + networkConfigResponse;
                                    Logger.warn(TAG, "loadNetworkConfigInfo() " + errReason);
                                }
                                // Failures are logged before this check, but navigation happens
                                // only while the activity is in the started state.
                                if (!isStartedState()) {
                                    Logger.d(
                                            TAG,
                                            "loadNetworkConfigInfo() activity is not start state");
                                    return;
                                }
                                // A successful config that supports wireless opens wireless setup
                                // with it, and a wired-only config opens wired binding. An
                                // unsuccessful response opens wireless setup with QR code
                                // defaults.
                                if (networkConfigResponse.isSuccess()) {
                                    NetworkConfig networkConfig = networkConfigResponse.getData();
                                    if (networkConfig.supportsWireless()) {
                                        gotoWifiDeviceInit(networkConfig);
                                    } else {
                                        gotoWiredNetworkConfig(networkConfig);
                                    }
                                } else {
                                    gotoWifiDeviceInit(null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // An error that outlasts the retries takes the same fallback, but
                                // only while the activity is started.
                                if (isStartedState()) {
                                    gotoWifiDeviceInit(null);
                                }
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData because getData may add text views into it right away.
        setContentView(R.layout.activity_camera_offline_helper);
        getData();
    }
}
