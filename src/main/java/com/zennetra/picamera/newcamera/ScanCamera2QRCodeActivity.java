package com.zennetra.picamera.newcamera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupMethod;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.DeviceInfoRepository;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * First step of adding a camera: reads the code on the camera's label (product key and device
 * name), looks up the product's network config, and goes on to wired binding or to device init
 * for Wi-Fi setup. The code comes from a scanner through {@link #onScanResult} or is typed in.
 */
public class ScanCamera2QRCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ScanCamera2QRCodeActivity";

    private EditText codeInput;
    private LoadingView loadingView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScanCamera2QRCodeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeui_activity_scan_qr);
    }

    @Override
    protected void initUI() {
        codeInput = findViewById(R.id.homeui_scan_code);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.homeui_scan_next).setOnClickListener(this);
        findViewById(R.id.homeui_scan_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeui_scan_next) {
            onScanResult(codeInput.getText().toString());
        } else if (v.getId() == R.id.homeui_scan_back) {
            finish();
        }
    }

    /**
     * The text of a camera's code: {"pk":"...","dn":"..."} (or productKey/deviceName), or a link or
     * query with pk= and dn=. Returns the setup it names, or null for any other text.
     */
    static SetupInfo parseCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String code = text.trim();
        String productKey = null;
        String deviceName = null;
        try {
            if (code.startsWith("{")) {
                JsonObject json = JsonParser.parseString(code).getAsJsonObject();
                productKey = json.has("pk") ? json.get("pk").getAsString()
                        : json.has("productKey") ? json.get("productKey").getAsString() : null;
                deviceName = json.has("dn") ? json.get("dn").getAsString()
                        : json.has("deviceName") ? json.get("deviceName").getAsString() : null;
            } else {
                Uri uri = Uri.parse(code.contains("?") ? code : "code:/?" + code);
                productKey = uri.getQueryParameter("pk");
                deviceName = uri.getQueryParameter("dn");
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "unreadable code: " + code);
            return null;
        }
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName)) {
            return null;
        }
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(productKey);
        setupInfo.setDeviceName(deviceName);
        setupInfo.setTask(SetupInfo.BIND_DEVICE);
        return setupInfo;
    }

    public void onScanResult(String text) {
        final SetupInfo setupInfo = parseCode(text);
        if (setupInfo == null) {
            ToastUtil.show(getString(R.string.homeui_scan_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoRepository.getInstance().fetchDeviceDetail(setupInfo.getProductKey(), setupInfo.getDeviceName(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RxResponse<DeviceDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(RxResponse<DeviceDetail> response) {
                        DeviceDetail detail = response.isSuccess() ? response.getData() : null;
                        openSetup(setupInfo, detail == null ? null : detail.getNetworkConfig());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn(TAG, "device detail: " + e);
                        openSetup(setupInfo, null);
                    }
                });
    }

    /**
     * Wired-only products are bound at once; the others are set up over Wi-Fi by the product's
     * default method (QR code without a config).
     */
    private void openSetup(SetupInfo setupInfo, NetworkConfig networkConfig) {
        loadingView.setVisibility(View.GONE);
        if (networkConfig != null && networkConfig.supportsWired() && !networkConfig.supportsWireless()) {
            setupInfo.setNetworkType(SetupInfo.WIRED);
            WiredDeviceBindActivity.start(this, setupInfo);
        } else {
            setupInfo.setNetworkType(SetupInfo.WIRELESS);
            if (networkConfig != null) {
                setupInfo.setSetupWay(SetupMethod.fromValue(networkConfig.getDefaultConfigMode()));
                setupInfo.setSupport5G(networkConfig.supportsWifi5G());
            }
            InitDeviceActivity.start(this, setupInfo);
        }
        finish();
    }
}
