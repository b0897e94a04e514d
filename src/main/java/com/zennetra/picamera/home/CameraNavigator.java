/*
 * Routes a camera to the screen that fits its kind. NVR devices, binocular cameras and all other
 * cameras open native activities, while one product family goes to a Flutter detail page.
 * navigateToCamera picks the target, and openSettings always sends the device to the Flutter
 * settings route. Both Flutter paths share openDeviceRoute, which registers the device with
 * LinkVisualManager first and then opens the page with a cover image.
 */
package com.zennetra.picamera.home;

import android.content.Context;

import com.evrenex.lib_link_visual.LinkVisualManager;
import com.evrenex.lib_link_visual.flutter.FlutterChannelHelper;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.nvr.NVRActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraNavigator {
    private static final String TAG = "NavigateAdapter";

    private static CameraNavigator instance;

    private CameraNavigator() {

    }

    /**
     * Creates the shared navigator on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static CameraNavigator getInstance() {
        if (instance == null) {
            synchronized (CameraNavigator.class) {
                if (instance == null) {
                    instance = new CameraNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * Hands one device to the Flutter side: it converts the device, stores it as the only entry in
     * LinkVisualManager, and opens routePage with a map from iotId to cover image.
     */
    private void openDeviceRoute(Context context, CameraInfo cameraInfo, String routePage) {
        ArrayList<AliIotHub.AliDeviceInfo> devices = new ArrayList<>();
        Gson gson = new Gson();
        // Serializing to JSON and back copies the device info into AliDeviceInfo by matching field
        // names; fields with no matching name keep their defaults.
        AliIotHub.AliDeviceInfo aliDev = gson.fromJson(gson.toJson(cameraInfo.getDeviceInfo()), AliIotHub.AliDeviceInfo.class);
        devices.add(aliDev);
        LinkVisualManager.getInstance().setDevices(devices);
        Map<String, String> closeUrl = new HashMap<>(1);
        // When there is no snapshot the page gets a bundled asset image as its cover, so the map
        // value is never null.
        closeUrl.put(cameraInfo.getIotId(), cameraInfo.getSnapshotUri() == null ? "file:///android_asset/cover/home_indow_photos02.jpg" : cameraInfo.getSnapshotUri().toString());
        Logger.debug(TAG, "uri:" + closeUrl.get(cameraInfo.getIotId()));
        FlutterChannelHelper.openPage(context, routePage, devices, closeUrl);
    }

    public void navigateToCamera(Context context, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }

        Logger.debug(TAG, "ProductInfo:" + cameraInfo.getProductInfo());
        // The checks run in this order, so a device that matches several kinds goes to the first
        // match, and NVR wins over all others.
        if (cameraInfo.isNvrType()) {
            NVRActivity.start(context, cameraInfo);
        } else if (cameraInfo.isProductSeven()) {
           openDeviceRoute(context, cameraInfo, "/detail");
        } else if (cameraInfo.isBinocular()) {
            BinocularCameraActivity.startFromDeviceList(context, cameraInfo);
        } else {
            CameraActivity.startFromDeviceList(context, cameraInfo);
        }
    }

    public void openSettings(Context context, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.error(TAG, "startSettings, camera is null");
            return;
        }

        openDeviceRoute(context, cameraInfo, "/setting");
    }
}
