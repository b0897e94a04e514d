/*
 * Runs background tasks one intent at a time on the IntentService worker thread, and the only task
 * it acts on saves a camera poster. startSaveCameraPoster puts the bitmap into TimestampedCache
 * and sends just the returned key and the camera id in the intent. onHandleIntent picks the task
 * by type and calls saveCameraPoster. That method looks up the camera in the session holder, takes
 * the bitmap back from the cache (or decodes a byte-array extra when no key is sent) and hands
 * both to CameraPosterSaver.
 */
package com.zennetra.picamera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.CameraPosterSaver;
import com.zennetra.picamera.utils.TimestampedCache;

/**
 *后台执行任务服务。
 */
public class BackgroundService extends IntentService {
    private static final String TAG = BackgroundService.class.getSimpleName();
    // Extra.
    public static final String EXTRA_TASK_TYPE = "extra_task_type";

    /**
     * Used when the intent carries no task type, so such an intent matches no branch and does
     * nothing.
     */
    public static final int TASK_TYPE_DEFAULT = 0;

    public static final int TASK_TYPE_SAVE_POSTER = 1;

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        int type = intent.getIntExtra(EXTRA_TASK_TYPE, TASK_TYPE_DEFAULT);
        Logger.debug(TAG, "type: " + type);
        if (TASK_TYPE_SAVE_POSTER == type) {
            saveCameraPoster(intent);
        }
    }

    /**
     * Request to save poster.
     */
    private void saveCameraPoster(Intent intent) {
        String cameraKey = intent.getStringExtra("extra_iot_id");
        if (TextUtils.isEmpty(cameraKey)) {
            Logger.info(TAG, "saveCameraPoster cameraKey is empty");
            return;
        }

        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById(cameraKey);
        if (camera == null) {
            Logger.info(TAG, "saveCameraPoster get cameraInfo failed." + "deviceId: " + cameraKey);
            return;
        }
        // Only a camera whose cover type equals 2 gets a poster; any other value returns before
        // the bitmap is read.
        int coverType = camera.getCover().getCoverType();
        if (2 != coverType) {
            Logger.info(TAG, "saveCameraPoster device coverType not match");
            return;
        }
        Bitmap bitmap = null;
        // A cache key takes priority; the raw "bitmap" byte array is decoded only when no key was
        // sent.
        String posterIndex = intent.getStringExtra("extra_camera_poster_bitmap");
        if (!TextUtils.isEmpty(posterIndex)) {
            bitmap = (Bitmap) TimestampedCache.getInstance().pop(posterIndex);
        } else {
            byte[] blob = intent.getByteArrayExtra("bitmap");
            if (null != blob) {
                Logger.info(TAG, "decode bitmap:" + blob);
                // decodeByteArray returns null for bytes it cannot decode, which the null check
                // below turns into a logged return.
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
        }

        if (bitmap == null) {
            Logger.info(TAG, "saveCameraPoster get bitmap return null. camera id: "
                    + camera.getIotId() + ", name: " + camera.getDisplayName());
            return;
        }

        CameraPosterSaver saver = new CameraPosterSaver(this, camera, bitmap);
        // run is called directly, so the save finishes on this worker thread before the next
        // queued intent is handled.
        saver.run();
    }

    /**
     * Start background task to save camera poster.
     *
     */
    public static void startSaveCameraPoster(Context context, CameraInfo camera,
                Bitmap posterBitmap) {
        Logger.debug(TAG, "startSaveCameraPosterBitmap");
        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra(EXTRA_TASK_TYPE, TASK_TYPE_SAVE_POSTER);
        intent.putExtra("extra_iot_id", camera.getIotId());
        // Only the key returned by put travels in the intent, so the cache must still hold the
        // bitmap when onHandleIntent pops it.
        intent.putExtra("extra_camera_poster_bitmap",
                TimestampedCache.getInstance().put(posterBitmap));
        context.startService(intent);
    }

}
