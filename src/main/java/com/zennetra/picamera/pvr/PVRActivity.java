package com.zennetra.picamera.pvr;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * SD-card playback of one camera: the recordings on the camera's card, by day, on a time ruler,
 * with the day's alarm messages. Opened from the live view, the cloud video screen and the NVR
 * channel screen with the camera to play.
 */
public class PVRActivity extends BaseActivity {

    static final String EXTRA_IOT_ID = "extra_iot_id";

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /** Opened from a screen in landscape (the video call): same screen, same camera. */
    public static void launch(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo);
    }

    @Override
    protected void initUI() {
    }
}
