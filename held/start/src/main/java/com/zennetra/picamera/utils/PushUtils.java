package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.login.bean.RegionInfo;

/**
 * Push registration of the signed-in account and the region the app starts in. No push service
 * is part of this build, so binding only remembers the account the pushes would go to.
 */
public class PushUtils {
    private static final String TAG = "PushUtils";
    private static volatile String boundAccount;

    /** Binds pushes to the account (the push alias). */
    public static void bindAccount(String account) {
        boundAccount = account;
        Logger.i(TAG, "push alias bound: " + account);
    }

    public static String getBoundAccount() {
        return boundAccount;
    }

    /** The region of a fresh install: the one the build ships with (AppConfig.countryInfoJson). */
    public static RegionInfo getDefaultRegionInfo() {
        return new Gson().fromJson(AppConfig.countryInfoJson, RegionInfo.class);
    }
}
