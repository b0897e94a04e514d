/* Stand-in for the Aliyun device-center SDK: the ways devices are discovered. */
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE, CLOUD_ENROLLEE_DEVICE, SOFT_AP_DEVICE, BLE_ENROLLEE_DEVICE, BEACON_DEVICE
}
