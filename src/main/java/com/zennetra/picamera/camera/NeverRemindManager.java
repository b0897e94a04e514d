/*
 * Remembers, per device id, the last version name for which a reminder was allowed, so each new
 * version reminds once. One shared instance holds the map in memory only, so it lasts for the life
 * of the process.
 */
package com.zennetra.picamera.camera;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;

public final class NeverRemindManager {
    private static final String TAG = "k";
    private static NeverRemindManager instance = null;

    private ArrayMap<String, String> remindVersions = new ArrayMap<>();

    private NeverRemindManager() {
    }

    public static NeverRemindManager getInstance() {
        if (instance == null) {
            synchronized (NeverRemindManager.class) {
                instance = new NeverRemindManager();
            }
        }
        return instance;
    }

    private String getVersion(String deviceId) {
        return this.remindVersions.get(deviceId);
    }

    private void putVersion(String deviceId, String versionName) {
        this.remindVersions.put(deviceId, versionName);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unseen device asked with a null version
     * returns false. Otherwise the version is stored before returning true: shouldRemind("a", "2")
     * is true, a repeat is false, and shouldRemind("a", "3") is true again.
     */
    public boolean shouldRemind(String deviceId, String versionName) {
        String storedVersion = getVersion(deviceId);
        if (TextUtils.equals(storedVersion, versionName)) {
            Logger.debug(TAG, "isNeverRemind: same version.");
            return false;
        }

        putVersion(deviceId, versionName);
        Logger.debug(TAG, "isNeverRemind: new version.");
        return true;
    }
}
