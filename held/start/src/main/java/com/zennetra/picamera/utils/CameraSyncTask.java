package com.zennetra.picamera.utils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.device.model.DeviceBaseResponse;
import com.zennetra.picamera.skyhttp.ApiClient;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Gives each camera of the list its product facts (kind, maker, product type) from the cloud's
 * device base, for cameras that don't have them yet. Runs on the caller's thread (the list update
 * runs off the main thread). On the cached path (the list restored from the last session) no
 * request is made.
 */
public class CameraSyncTask implements Runnable {
    private static final String TAG = "CameraSyncTask";
    private final List<CameraInfo> cameras;
    private final boolean fromCache;

    public CameraSyncTask(List<CameraInfo> cameras) {
        this(cameras, false);
    }

    public CameraSyncTask(List<CameraInfo> cameras, boolean fromCache) {
        this.cameras = cameras;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        if (fromCache) {
            return;
        }
        for (CameraInfo camera : cameras) {
            if (camera.getProductInfo() != null || camera.getIotId() == null) {
                continue;
            }
            try {
                Response<DeviceBaseResponse> response = ApiClient.getSkyService().getDeviceBase(camera.getIotId()).execute();
                DeviceBaseResponse body = response.body();
                DeviceProductInfo info = body != null && body.getCode() == 200 ? body.getData() : null;
                if (info != null) {
                    camera.setProductInfo(info);
                } else {
                    Logger.w(TAG, "no product info for " + camera.getIotId() + ": " + response.code());
                }
            } catch (IOException | RuntimeException e) {
                Logger.w(TAG, "product info of " + camera.getIotId() + " failed: " + e);
            }
        }
    }
}
