package com.zennetra.picamera.update;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.upgrade.ApkVersionManager;
import com.zennetra.picamera.upgrade.ApkVersionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the app store for the latest app version and caches it in ApkVersionManager, where the
 * upgrade prompt and the settings badge read it.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public void checkUpdate() {
        ApiClient.getUpgradeApi().queryAppByPkgName("com.xpt.picamera").enqueue(new Callback<ApkVersionResponse>() {
            @Override
            public void onResponse(Call<ApkVersionResponse> call, Response<ApkVersionResponse> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getAppDetails() == null) {
                    Logger.info(TAG, "checkUpdate failed: " + response.code());
                    return;
                }
                ApkVersionManager.getInstance().setApkVersionInfo(response.body().getAppDetails());
            }

            @Override
            public void onFailure(Call<ApkVersionResponse> call, Throwable t) {
                Logger.info(TAG, "checkUpdate failed: " + t);
            }
        });
    }
}
