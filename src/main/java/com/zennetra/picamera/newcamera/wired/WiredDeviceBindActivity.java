package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;

/**
 * Binds a camera on a network cable: it is already on the LAN, so the countdown runs at once while
 * it is looked for on the LAN and the time-window bind is polled.
 */
public class WiredDeviceBindActivity extends FinalNodeActivity {
    private static final String TAG = "WiredDeviceBindActivity";
    private static final int TIMEOUT_MS2 = 120000;

    private TextView countdownText;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, WiredDeviceBindActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.homeui_activity_wired_bind);
    }

    @Override
    protected void getData() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        countdownText = findViewById(R.id.homeui_countdown_text);
        findViewById(R.id.view_title).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDiscovery();
        startCountdown(TIMEOUT_MS2);
        startBindByTimeWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDiscovery();
    }

    @Override
    protected void onCountdownTick(int tick) {
        countdownText.setText(getString(R.string.homeui_countdown, Math.max(tick, 0)));
    }

    @Override
    protected void onMatchingDeviceFound(DeviceInfo deviceInfo) {
        Logger.info(TAG, "onDeviceFound2: " + deviceInfo);
        if (!TextUtils.equals(SetupInfo.SETUP_NETWORK, setupInfo.getTask())) {
            bindDevice(deviceInfo);
        }
    }

    @Override
    protected void onBindSuccess(@NonNull String deviceId) {
        super.onBindSuccess(deviceId);
        if (!isFinishing()) {
            NamedDeviceActivity.launch(this, deviceId);
            finish();
        }
    }

    @Override
    protected void onBindError(int errorCode, String errorMessage) {
        super.onBindError(errorCode, errorMessage);
        BindFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }

    @Override
    protected void onBindTimeout(int errorCode, String errorMessage) {
        super.onBindTimeout(errorCode, errorMessage);
        TimeoutFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }
}
