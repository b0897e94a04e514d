/*
 * Runnable that moves files from two older locations into the app's current save directories:
 * videos from Download/record_videos and snapshots from SnapPicture beside the external cache
 * directory. run does nothing without WRITE_EXTERNAL_STORAGE, then migrates videos before
 * snapshots. Each migration needs both source and destination directories to exist already.
 * moveFiles copies each file and then deletes the source, removing the source directory once it is
 * empty.
 */
package com.zennetra.picamera.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * <p>
 * 迁移老版本APP录像存储目录的图片和视频文件
 */
public class MigrateOldVideoSnapshotTask implements Runnable {
    private static final String TAG = "MigrateOldVideoSnapshotTask";
    private final Context context;


    public MigrateOldVideoSnapshotTask(Context context) {
        this.context = context;
    }

    private static File getSnapshotDir(Context context) {
        // Null when external storage is unavailable; SnapPicture is looked for in the cache
        // directory's parent, the app's external directory.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return new File(cacheDir.getParentFile(), "SnapPicture");
    }

    private static File getPublicVideoDir() {
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            return null;
        }
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null || !downloadDir.exists()) {
            return null;
        }

        // The directory is created when missing; a mkdir failure is only printed, and the caller's
        // exists() check then stops the migration.
        File targetDir = new File(downloadDir, "record_videos");
        try {
            FileUtils.forceMkdir(targetDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetDir;
    }

    private void migrateSnapshots() {
        File snapDir = getSnapshotDir(context);
        if (snapDir == null || !snapDir.exists()) {
            return;
        }
        File destSnapDir = DeviceUtils.getSnapshotSaveDir(context);
        // The destination is not created here, so migration waits until that directory exists.
        if (!destSnapDir.exists()) {
            return;
        }
        moveFiles(snapDir, destSnapDir);
    }

    private void migrateVideos() {
        File publicVideoDir = getPublicVideoDir();
        if (publicVideoDir == null || !publicVideoDir.exists()) {
            return;
        }
        File destVideoDir = DeviceUtils.getVideoSaveDir(context);
        if (!destVideoDir.exists()) {
            return;
        }
        moveFiles(publicVideoDir, destVideoDir);
    }

    private void moveFiles(File srcDir, File destDir) {
        File[] files = srcDir.listFiles();
        if (files == null) {
            return;
        }
        int failedTimes = 0;
        for (File file : files) {
            File destFile = new File(destDir, file.getName());
            // A file whose name already exists at the destination stays in the source, which then
            // keeps the source directory from being removed.
            if (destFile.exists()) {
                continue;
            }
            // 判断文件大小, 避免已迁移文件重复迁移
            if (destFile.exists() && destFile.length() == file.length()) {
                file.delete();
                continue;
            }
            try {
                // Copy-then-delete rather than rename; the delete result is not checked.
                FileUtils.copyFile(file, destFile);
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                failedTimes++;
                // The fourth failed copy aborts the move, leaving the remaining files and the
                // source directory in place.
                if (failedTimes > 3) {
                    Log.e(TAG, "migrate file src: " + srcDir.getAbsolutePath() + ", dest: " + destDir.getAbsolutePath() + ", failed more than 3 times.");
                    return;
                }
            }
        }
        // Re-listed after the moves, and the directory is deleted only when nothing is left in it.
        files = srcDir.listFiles();
        if (files == null || files.length == 0) {
            srcDir.delete();
        }
    }

    @Override
    public void run() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        migrateVideos();
        migrateSnapshots();
    }
}
