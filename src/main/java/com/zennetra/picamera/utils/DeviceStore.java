package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.ContentCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of the home list in the order the user arranged them. The order is kept per signed-in
 * phone as the "ListSequence" cache entry (device names, a JSON array), which the camera list sorts
 * by.
 */
public class DeviceStore {
    private static final DeviceStore INSTANCE = new DeviceStore();
    private final List<CameraInfo> devices = new ArrayList<>();

    public static DeviceStore getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        devices.clear();
    }

    public synchronized void refresh(List<CameraInfo> cameras) {
        devices.clear();
        if (cameras != null) {
            devices.addAll(cameras);
        }
    }

    public synchronized List<CameraInfo> getDevices() {
        return new ArrayList<>(devices);
    }

    /** Keeps the list in this order and stores the order for the next start. */
    public void saveItems(List<CameraInfo> ordered) {
        refresh(ordered);
        String phone = PreferenceHelper.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(phone) || ordered == null) {
            return;
        }
        final List<String> names = new ArrayList<>();
        for (CameraInfo camera : ordered) {
            names.add(camera.getDeviceName());
        }
        App.getInstance().getFixedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentCacheManager.getInstance().save(phone, "ListSequence", new Gson().toJson(names));
            }
        });
    }
}
