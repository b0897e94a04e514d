/*
 * Opens the binocular playback screen in cloud mode, optionally with a message record to show.
 */
package com.zennetra.picamera.pvr.binocular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.utils.TimestampedCache;

public class BinocularCloudVideoActivity extends BinocularPVRActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class's onCreate
        // runs.
        cloudMode = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        super.initUI();
    }

    public static void launch(Context context, CameraInfo dev) {
        launchWithMessage(context, dev, null);
    }

    public static void launchWithMessage(Context context, @NonNull CameraInfo dev, MessageRecord item) {
        Intent intent = new Intent(context, BinocularCloudVideoActivity.class);
        intent.putExtra("extra_iot_id", dev.getIotId());
        if (item != null) {
            // The record itself is not put in the intent; it is stored in TimestampedCache, and
            // the value put() returns travels as the extra.
            intent.putExtra("extra_message_info", TimestampedCache.getInstance().put(item));
        }
        context.startActivity(intent);
    }
}
