/*
 * Stand-in for the Aliyun device-center SDK's LAN discovery: reports the cameras of the stand-in
 * World that wait to be bound and are online (with the token they announce) as found on the LAN;
 * one offline (status 3) is not on the network yet.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import standin.World;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private volatile boolean discovering;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
        discovering = true;
        List<DeviceInfo> found = new ArrayList<>();
        for (World.Device d : World.get().unbound()) {
            if (d.status != 1) continue;
            DeviceInfo info = new DeviceInfo();
            info.productKey = d.productKey;
            info.deviceName = d.deviceName;
            info.token = d.token;
            info.devType = d.deviceType;
            found.add(info);
        }
        if (!found.isEmpty() && listener != null) {
            listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, found);
        }
    }

    public void stopDiscovery() {
        discovering = false;
    }
}
