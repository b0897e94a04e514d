package com.zennetra.picamera.device;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;

import java.util.EnumSet;

/**
 * How a new camera is looked for while it joins the network: announced on the LAN, or
 * enrolling through the cloud.
 */
public final class DiscoveryConfig {
    private DiscoveryConfig() {
    }

    public static EnumSet<DiscoveryType> getDiscoveryTypes() {
        return EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE, DiscoveryType.CLOUD_ENROLLEE_DEVICE);
    }
}
