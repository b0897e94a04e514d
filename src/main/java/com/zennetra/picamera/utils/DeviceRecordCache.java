/*
 * Process-wide cache of VipInfo records in two levels: device id to a per-device map keyed by a
 * day or another string. The instance is created lazily by getInstance with no locking. getRecord
 * creates an empty per-device map on a miss, so reads also add entries, while clearDevice drops a
 * device's whole map.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.bean.vip.VipInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceRecordCache {

    private Map<String, Map<String, VipInfo>> cache = new HashMap<>();

    private DeviceRecordCache() {

    }

    private Map<String, VipInfo> getOrCreateDeviceMap(String deviceId) {
        // Shared by reads and writes, so looking up an unknown device leaves an empty map behind.
        Map<String, VipInfo> dayMap = cache.get(deviceId);
        if (dayMap == null) {
            dayMap = new HashMap<>();
            cache.put(deviceId, dayMap);
        }
        return dayMap;
    }

    public static DeviceRecordCache getInstance() {
        // No synchronization: two threads racing here could each construct an instance.
        if (instance == null) {
            instance = new DeviceRecordCache();
        }
        return instance;
    }

    private static DeviceRecordCache instance;

    public void clearDevice(String deviceId) {
        Map<String, VipInfo> deviceMap = cache.remove(deviceId);
        if(deviceMap != null) {
            deviceMap.clear();
        }
    }

    public VipInfo getRecord(String deviceId, String key) {
        return getOrCreateDeviceMap(deviceId).get(key);
    }

    public void putRecord(String deviceId, String day, VipInfo vipInfo) {
        getOrCreateDeviceMap(deviceId).put(day, vipInfo);
    }
}
