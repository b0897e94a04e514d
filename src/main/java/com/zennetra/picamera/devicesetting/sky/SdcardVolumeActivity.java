/*
 * Shows the storage-volume settings screen by inflating its layout in onCreate; initUI and
 * onResume add nothing beyond the base class behavior.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

/**
 * 设备设置——查询存储信息
 */
public class SdcardVolumeActivity extends BaseActivity {

    View sdVolumeLabel;
    View sdVolumeValue;

    @Override
    protected void initUI() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_sd_volume);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
