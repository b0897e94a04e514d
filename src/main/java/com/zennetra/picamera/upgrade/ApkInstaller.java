package com.zennetra.picamera.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sky.clientcommon.download.DownloadObserver;
import com.sky.clientcommon.install.InstallCallback;
import com.sky.clientcommon.install.InstallManager;
import com.zennetra.picamera.BuildConfig;

/**
 * Compares the store's newest version with this build and upgrades: downloads the package and
 * hands it to the installer.
 */
public class ApkInstaller {

    private static final String TAG = "ApkInstaller";

    /** This build's version code. */
    public static final int CURRENT_VERSION_CODE = BuildConfig.VERSION_CODE;

    private static InstallManager installManager;

    public static boolean hasNewVersion(ApkVersionInfo info) {
        return info != null && info.getAppVersion() != null
                && info.getAppVersion().getVersionCode() > CURRENT_VERSION_CODE;
    }

    /** Downloads the newer package (unless already downloading) and installs it when complete. */
    public static void startUpgrade(final ApkVersionInfo info, Activity activity) {
        if (!hasNewVersion(info)) {
            return;
        }
        final Context app = activity.getApplicationContext();
        ApkDownloadTasks.start(app, info, new DownloadObserver() {
            @Override
            public void onDownloadStart(String url) {
                Log.i(TAG, "download " + url);
            }

            @Override
            public void onDownloadProgress(String url, long currentSize, long totalSize) {
            }

            @Override
            public void onDownloadSuccess(String url, String filePath) {
                install(app, filePath, info.getApp().getPackageName());
            }

            @Override
            public void onDownloadFail(String url, String reason) {
                Log.w(TAG, "download failed: " + reason);
            }

            @Override
            public void onDownloadCancel(String url) {
            }
        });
    }

    private static synchronized void install(Context context, String apkPath, String packageName) {
        if (installManager == null) {
            installManager = new InstallManager(context);
        }
        installManager.install(apkPath, packageName, new InstallCallback() {
            @Override
            public void onInstallSuccess(String path, String pkg) {
                Log.i(TAG, "installed " + pkg);
            }

            @Override
            public void onInstallFailed(String path, String pkg, int resultCode, String failMessage) {
                Log.w(TAG, "install failed " + resultCode + ": " + failMessage);
            }

            @Override
            public boolean isMainThread() {
                return false;
            }
        });
    }
}
