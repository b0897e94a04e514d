package com.zennetra.picamera.utils;

import com.aliyun.iot.push.PushManager;
import com.google.gson.Gson;
import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.login.bean.RegionInfo;

/**
 * Push registration for the signed-in account, and the region used before one is chosen.
 */
public final class PushUtils {
    private PushUtils() {
    }

    public static RegionInfo getDefaultRegionInfo() {
        return new Gson().fromJson(AppConfig.countryInfoJson, RegionInfo.class);
    }

    public static void bindAccount(String account) {
        PushManager.getInstance().bindUser();
    }
}
