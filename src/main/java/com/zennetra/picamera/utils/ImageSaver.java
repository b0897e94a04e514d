package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves snapshots as JPEG next to the phone recordings (RecordingFileManager's directory), named
 * by time, so the gallery lists both.
 */
public class ImageSaver {
    private static ImageSaver instance;
    private final Context context;
    private final RecordingFileManager fileManager;
    private String directory;

    private ImageSaver(Context context) {
        this.context = context;
        this.fileManager = new RecordingFileManager(context);
    }

    /** One saver per application (a new application, as in each test run, gets its own). */
    public static synchronized ImageSaver getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ImageSaver(context.getApplicationContext());
        }
        return instance;
    }

    /** Looks up (and creates) the directory. */
    public void init() {
        directory = fileManager.getMediaDirName();
    }

    /** The path of the saved file, or null when it could not be written. */
    public String save(Bitmap bitmap) {
        if (directory == null) {
            init();
        }
        File file = TimestampedFileCreator.generateFileByTime(directory, "IMG", ".jpg");
        if (file == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
