package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredSettingActivity;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CommonSettingItemView2;

/**
 * Settings hub of an NVR, opened from its live view with the channel on screen: device
 * information (rename, reboot, delete, firmware), the channel devices and their upgrade, and the
 * per-channel alarm, linkage, audio, video, image, flip, night-vision and password screens. An NVR
 * of product type "03" uses the image and night-vision screens made for it.
 */
public class NvrSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_CHANNEL = "extra_nvr_selected_channel";

    private CameraInfo cameraInfo;
    private int channel;

    public static void start(Context context, CameraInfo cameraInfo, int channel) {
        Intent intent = new Intent(context, NvrSettingsActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        intent.putExtra(EXTRA_CHANNEL, channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("extra_camera_key");
        Object cached = key == null ? null : TimestampedCache.getInstance().pop(key);
        cameraInfo = cached instanceof CameraInfo ? (CameraInfo) cached
                : App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra(EXTRA_IOT_ID));
        channel = getIntent().getIntExtra(EXTRA_CHANNEL, 0);
        if (cameraInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_nvr_settings);
    }

    @Override
    protected void initUI() {
        ((CommonSettingItemView2) findViewById(R.id.view_setting_name)).setOptionText(cameraInfo.getDisplayName());
        int[] rows = {R.id.view_setting_name, R.id.view_sub_device_info, R.id.view_sub_device_upgrade,
                R.id.view_setting_alarm_switch, R.id.view_linkage_alarm, R.id.view_setting_sound, R.id.view_setting_video,
                R.id.view_setting_image, R.id.view_image_flip, R.id.view_setting_infrared, R.id.view_infrared_mode,
                R.id.view_setting_password};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private boolean isSkyNvr() {
        DeviceProductInfo productInfo = cameraInfo.getProductInfo();
        return productInfo != null && "03".equals(productInfo.getProductType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_setting_name) {
            NvrSettingDeviceInfoActivity.start(this, cameraInfo);
        } else if (id == R.id.view_sub_device_info) {
            NVRSubDeviceInfoActivity.start(this, cameraInfo, channel);
        } else if (id == R.id.view_sub_device_upgrade) {
            NVRSubDeviceUpgradeActivity.start(this, cameraInfo);
        } else if (id == R.id.view_setting_alarm_switch) {
            NvrSettingAlarmActivity.start(this, cameraInfo, channel);
        } else if (id == R.id.view_linkage_alarm) {
            NvrSettingLinkageActivity.launch(this, cameraInfo, channel);
        } else if (id == R.id.view_setting_sound) {
            NvrAudioSettingActivity.start(this, cameraInfo, channel);
        } else if (id == R.id.view_setting_video) {
            NvrVideoSettingActivity.start(this, cameraInfo, channel);
        } else if (id == R.id.view_setting_image) {
            if (isSkyNvr()) {
                SkyNvrImageSettingActivity.start(this, cameraInfo, channel);
            } else {
                NvrImageSettingActivity.launch(this, cameraInfo, channel);
            }
        } else if (id == R.id.view_image_flip) {
            NvrImageFlipActivity.start(this, cameraInfo);
        } else if (id == R.id.view_setting_infrared) {
            if (isSkyNvr()) {
                SkyNvrInfraredSettingActivity.launch(this, cameraInfo, channel);
            } else {
                NvrInfraredSettingActivity.start(this, cameraInfo, channel);
            }
        } else if (id == R.id.view_infrared_mode) {
            NvrSettingInfraredActivity.launch(this, cameraInfo);
        } else if (id == R.id.view_setting_password) {
            NvrSettingPasswordActivity.launch(this, cameraInfo);
        }
    }
}
