/*
 * Sends a flow-report refresh for a camera to the server, but only when the camera's product info
 * has its flow flag set to 1. refreshFlow first checks isFlowOn, then fires the request in the
 * background and only logs the outcome.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DataFlowUtils {
    private static final String TAG = "DataFlowUtils";

    public static boolean isFlowOn(CameraInfo cameraInfo) {
        // The flag is turned into text and compared with "1". Any other value gives false, and so
        // do a null camera or null product info.
        return cameraInfo != null && cameraInfo.getProductInfo() != null
                && TextUtils.equals(String.valueOf(cameraInfo.getProductInfo().getFlowFlag()), "1");
    }

    public static void refreshFlow(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        if (!isFlowOn(cameraInfo)) {
            return;
        }
        // The request is subscribed on the io scheduler with no observeOn, so both log callbacks
        // run off the main thread. The caller gets nothing back, and success and error are only
        // logged.
        ApiClient.getInstance().refreshFlowReport(cameraInfo.getDeviceName()).subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse responseInfo) throws Exception {
                Logger.info(TAG, "refreshFlow ResponseInfo:" + responseInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.info(TAG, "refreshFlow error:" + throwable);
            }
        });
    }
}
