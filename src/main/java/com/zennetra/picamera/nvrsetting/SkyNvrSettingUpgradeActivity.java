package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingUpgradeActivity;

/**
 * Firmware upgrade of a Sky NVR (product type "03"): the Sky upgrade screen, started for a result
 * so that the device info page reads the version again on return.
 */
public class SkyNvrSettingUpgradeActivity extends SettingUpgradeActivity {
    public static void start(Activity activity, CameraInfo cameraInfo, int requestCode) {
        Intent starter = new Intent(activity, SkyNvrSettingUpgradeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", false);
        activity.startActivityForResult(starter, requestCode);
    }
}
