package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.friend.model.FriendInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the signed-in user may do on each device shared with them (the privileges the cloud lists
 * per device). A device not in the list is the user's own: it gets an entry with no privilege
 * limits.
 */
public class FriendManager {
    private static final String TAG = "FriendManager";
    /** The privilege list is asked for again after five minutes. */
    private static final long REFRESH_MS = 5 * 60 * 1000L;
    private static final FriendManager INSTANCE = new FriendManager();
    private final ConcurrentHashMap<String, FriendInfo> byDevice = new ConcurrentHashMap<>();
    private volatile long loadedAt = 0;

    public static FriendManager getInstance() {
        return INSTANCE;
    }

    /** The user's privileges on a device (by iot id), never null. */
    public FriendInfo getFriendInfo(String iotId) {
        FriendInfo info = iotId == null ? null : byDevice.get(iotId);
        if (info == null) {
            info = new FriendInfo();
            info.setIotId(iotId);
        }
        return info;
    }

    /** Replaces the privilege list with the one the cloud sent. */
    public void setPrivileges(List<FriendInfo> privileges) {
        ConcurrentHashMap<String, FriendInfo> fresh = new ConcurrentHashMap<>();
        if (privileges != null) {
            for (FriendInfo info : privileges) {
                if (info != null && info.getIotId() != null) {
                    fresh.put(info.getIotId(), info);
                }
            }
        }
        byDevice.putAll(fresh);
        byDevice.keySet().retainAll(fresh.keySet());
        loadedAt = System.currentTimeMillis();
    }

    /** Takes a privilege list pushed as JSON. */
    public void update(String json) {
        try {
            List<FriendInfo> list = new Gson().fromJson(json, new TypeToken<List<FriendInfo>>() {
            }.getType());
            setPrivileges(list);
        } catch (JsonSyntaxException e) {
            Logger.w(TAG, "bad privilege list: " + e);
        }
    }

    public boolean shouldRequestPrivileges() {
        return System.currentTimeMillis() - loadedAt > REFRESH_MS;
    }

    public void clear() {
        byDevice.clear();
        loadedAt = 0;
    }
}
