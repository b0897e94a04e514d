package com.evrenex.lib_link_visual;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrenex.lib_link_visual.plugin.AliIotHub;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the Flutter side asks the host about: the devices the app handed over before it
 * opened a Flutter page, the platform SDK level and the app's version.
 */
public class LinkVisualManager {
    private static final LinkVisualManager INSTANCE = new LinkVisualManager();

    private final List<AliIotHub.AliDeviceInfo> devices = new ArrayList<>();
    private Context context;

    public static LinkVisualManager getInstance() {
        return INSTANCE;
    }

    void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Replaces the device list. */
    public synchronized void setDevices(List<AliIotHub.AliDeviceInfo> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    public synchronized List<AliIotHub.AliDeviceInfo> getDeviceList() {
        return new ArrayList<>(devices);
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getAppVersion() {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
