package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingUpgradeActivity;

/**
 * Firmware upgrade of a jco camera. The check, confirm and progress run through the same cloud
 * OTA requests as for other cameras, so the screen is SettingUpgradeActivity's.
 */
public class JSettingUpgradeActivity extends SettingUpgradeActivity {

    public static void start(Context context, CameraInfo cameraInfo, boolean autoUpgrade) {
        Intent starter = new Intent(context, JSettingUpgradeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", autoUpgrade);
        context.startActivity(starter);
    }
}
