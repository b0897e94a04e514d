package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;

/**
 * Firmware upgrade of a Sky NVR (product type "03"), started for a result so that the device info
 * page reads the version again on return. The Sky camera's upgrade screen drives a thing-model
 * camera (CameraSettings), which an NVR (NvrDevice) is not; this one runs on the cloud OTA
 * requests alone, as the other NVRs' does.
 */
public class SkyNvrSettingUpgradeActivity extends JSettingUpgradeActivity {
    public static void start(Activity activity, CameraInfo cameraInfo, int requestCode) {
        Intent starter = new Intent(activity, SkyNvrSettingUpgradeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", false);
        activity.startActivityForResult(starter, requestCode);
    }
}
