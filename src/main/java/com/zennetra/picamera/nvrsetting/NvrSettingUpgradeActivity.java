package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;

/**
 * Firmware upgrade of an NVR: the jco upgrade screen (cloud OTA check, confirm, progress), started
 * for a result so that the device info page reads the version again on return.
 */
public class NvrSettingUpgradeActivity extends JSettingUpgradeActivity {
    public static void start(Activity activity, CameraInfo cameraInfo, int requestCode) {
        Intent starter = new Intent(activity, NvrSettingUpgradeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", false);
        activity.startActivityForResult(starter, requestCode);
    }
}
