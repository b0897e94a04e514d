package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a frame of a camera as its poster: a JPEG under the app's files ("poster/<iotId>.jpg"),
 * recorded as the snapshot URL of the camera's cover row and shown as its snapshot.
 */
public class CameraPosterSaver implements Runnable {
    private static final String TAG = "CameraPosterSaver";
    private final Context context;
    private final CameraInfo camera;
    private final Bitmap bitmap;

    public CameraPosterSaver(Context context, CameraInfo camera, Bitmap bitmap) {
        this.context = context;
        this.camera = camera;
        this.bitmap = bitmap;
    }

    public static File getPosterFile(Context context, String iotId) {
        return new File(new File(context.getFilesDir(), "poster"), iotId + ".jpg");
    }

    @Override
    public void run() {
        File file = getPosterFile(context, camera.getIotId());
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.w(TAG, "can't make " + dir);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.w(TAG, "save poster failed: " + e);
            return;
        }
        Uri uri = Uri.fromFile(file);
        DeviceConfig cover = camera.getCover();
        if (cover != null) {
            cover.setSnapshotUrl(uri.toString());
            cover.save();
        }
        camera.setSnapshotUri(uri);
        Logger.i(TAG, "poster saved: " + file);
    }
}
