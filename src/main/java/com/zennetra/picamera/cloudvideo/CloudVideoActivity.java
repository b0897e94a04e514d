package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * Cloud video of one camera: the recordings the cloud keeps for it, by day, on a time ruler, with
 * the day's alarm messages. Opened from the live view, the SD-card playback and the NVR channel
 * screen with the camera to play.
 */
public class CloudVideoActivity extends BaseActivity {

    static final String EXTRA_IOT_ID = "extra_iot_id";

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
    }
}
