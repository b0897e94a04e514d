package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pictures of a camera's saved PTZ positions (presets): one JPEG per device and position under
 * the app's files ("preset/"), named by the device id and the position's two numbers.
 */
public class PresetImageStore {
    private static final String TAG = "PresetImageStore";

    private static File dir() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new File(context.getFilesDir(), "preset");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the picture of a device's position (a, b) is kept. */
    public static String getImagePath(String deviceId, int a, int b) {
        return new File(dir(), deviceId + "_" + a + "_" + b + ".jpg").getAbsolutePath();
    }

    public static boolean saveImage(Bitmap image, String path) {
        if (image == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.w(TAG, "save " + path + " failed: " + e);
            return false;
        }
    }

    public static boolean deleteImage(String path) {
        return path != null && new File(path).delete();
    }
}
