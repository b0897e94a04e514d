package com.zennetra.picamera.utils;

/**
 * Whether this build sells and shows the cloud services (cloud recording, the cloud market): they
 * are part of every build that is neither restricted nor local.
 */
public class CloudServiceUtil {
    public static boolean isCloudServiceEnabled() {
        return !DeviceUtils.isCloudFeatureDisabled();
    }
}
