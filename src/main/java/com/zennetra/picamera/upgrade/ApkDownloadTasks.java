package com.zennetra.picamera.upgrade;

import android.content.Context;

import com.sky.clientcommon.download.DownloadObserver;
import com.sky.clientcommon.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads app packages (one task per version) into the app's cache, checking their MD5.
 */
public class ApkDownloadTasks {

    private static final Map<String, DownloadTask> RUNNING = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static String key(ApkVersionInfo info) {
        return info.getApp().getPackageName() + "-" + info.getAppVersion().getVersionCode();
    }

    /** Where the package of a version is kept. */
    public static File apkFile(Context context, ApkVersionInfo info) {
        File dir = new File(context.getCacheDir(), "apk");
        dir.mkdirs();
        return new File(dir, key(info) + ".apk");
    }

    public static boolean isDownloading(ApkVersionInfo info) {
        DownloadTask task = RUNNING.get(key(info));
        return task != null && task.isRunning();
    }

    /** Starts downloading the version's package unless it is already downloading. */
    public static void start(Context context, final ApkVersionInfo info, final DownloadObserver observer) {
        final String key = key(info);
        if (isDownloading(info)) {
            return;
        }
        AppVersionInfo version = info.getAppVersion();
        DownloadTask task = new DownloadTask(key, version.getDownloadUrl(), apkFile(context, info).getAbsolutePath(),
                version.getMd5(), false, version.getSize(), new DownloadObserver() {
            @Override
            public void onDownloadStart(String url) {
                observer.onDownloadStart(url);
            }

            @Override
            public void onDownloadProgress(String url, long currentSize, long totalSize) {
                observer.onDownloadProgress(url, currentSize, totalSize);
            }

            @Override
            public void onDownloadSuccess(String url, String filePath) {
                RUNNING.remove(key);
                observer.onDownloadSuccess(url, filePath);
            }

            @Override
            public void onDownloadFail(String url, String reason) {
                RUNNING.remove(key);
                observer.onDownloadFail(url, reason);
            }

            @Override
            public void onDownloadCancel(String url) {
                RUNNING.remove(key);
                observer.onDownloadCancel(url);
            }
        });
        RUNNING.put(key, task);
        EXECUTOR.execute(task);
    }
}
