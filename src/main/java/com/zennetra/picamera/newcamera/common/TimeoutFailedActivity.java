package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;

/**
 * Shown when the camera was not found or bound before the countdown ran out. "Add again" starts
 * over like BindFailedActivity: wired setups and setups without info from the scan, the others
 * from device init with the same setup info.
 */
public class TimeoutFailedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();

    private SetupInfo setupInfo;
    private TextView resultText;

    public static void startWithSetup(Context context, SetupInfo setupInfo, int errorCode, String errorMessage) {
        Intent intent = new Intent(context, TimeoutFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMessage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_binding_failed);
        getData();
    }

    @Override
    protected void getData() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        int errorCode = getIntent().getIntExtra("extra_error_code", FinalNodeActivity.ERROR_DEFAULT);
        Logger.info(TAG, "timeout, code:" + errorCode + ", msg:" + getIntent().getStringExtra("extra_error_msg"));
        resultText.setText(getString(R.string.homeui_bind_timeout, errorCode));
        resultText.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_re_add).setOnClickListener(this);
        resultText = findViewById(R.id.view_bind_result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.view_re_add) {
            return;
        }
        if (setupInfo == null || TextUtils.equals(setupInfo.getNetworkType(), SetupInfo.WIRED)) {
            ScanCamera2QRCodeActivity.start(this);
        } else {
            InitDeviceActivity.start(this, setupInfo);
        }
        finish();
    }
}
