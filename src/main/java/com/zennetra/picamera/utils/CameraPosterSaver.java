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
 * Saves the last frame of a camera as its poster (files/poster/IOTID.jpg) and points the
 * camera's cover at it.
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

    @Override
    public void run() {
        File dir = new File(context.getFilesDir(), "poster");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn(TAG, "can't create " + dir);
            return;
        }
        File file = new File(dir, camera.getIotId() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.warn(TAG, "save poster failed: " + e);
            return;
        }
        String uri = Uri.fromFile(file).toString() + "?t=" + file.lastModified();
        DeviceConfig cover = camera.getCover();
        cover.setCoverUrl(uri);
        try {
            cover.save();
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "cover not stored: " + e.getMessage());
        }
        camera.setSnapshotUri(Uri.parse(uri));
    }
}
