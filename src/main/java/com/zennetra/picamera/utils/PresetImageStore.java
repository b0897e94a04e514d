package com.zennetra.picamera.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of a camera's favourite positions, one JPEG a position, named by the device and the
 * position's two numbers (preset id twice, or the pan and tilt of the point).
 */
public class PresetImageStore {
    private static final String DIR = "Android/data/com.zennetra.picamera/files/preset";

    public static File getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), DIR);
    }

    public static String getFileName(String deviceId, Number first, Number second) {
        return new File(getDirectory(), deviceId + "_" + first + "_" + second + ".jpg").getAbsolutePath();
    }

    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
