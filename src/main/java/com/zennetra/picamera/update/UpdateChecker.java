package com.zennetra.picamera.update;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.upgrade.ApkInstaller;
import com.zennetra.picamera.upgrade.ApkVersionInfo;
import com.zennetra.picamera.upgrade.ApkVersionManager;
import com.zennetra.picamera.upgrade.ApkVersionResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Asks the version service for the app's latest release once the home screen is up, and keeps
 * what it says for the about screen's upgrade (ApkVersionManager).
 */
public final class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final UpdateChecker INSTANCE = new UpdateChecker();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean updateAvailable;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void checkUpdate() {
        executor.execute(() -> {
            try {
                Response<ApkVersionResponse> response = ApiClient.getUpgradeApi().queryAppByPkgName("com.xpt.picamera").execute();
                ApkVersionResponse body = response.body();
                if (!response.isSuccessful() || body == null || body.getAppDetails() == null
                        || body.getAppDetails().getVersionName() == null) {
                    Logger.info(TAG, "checkUpdate: no version answer, code " + response.code());
                    return;
                }
                ApkVersionInfo info = body.getAppDetails();
                ApkVersionManager.getInstance().setApkVersionInfo(info);
                updateAvailable = ApkInstaller.hasNewVersion(info);
                Logger.info(TAG, "checkUpdate: latest " + info.getVersionName() + ", newer: " + updateAvailable);
            } catch (Exception e) {
                Logger.info(TAG, "checkUpdate failed: " + e);
            }
        });
    }
}
