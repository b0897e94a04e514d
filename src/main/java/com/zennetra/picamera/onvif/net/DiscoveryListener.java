package com.zennetra.picamera.onvif.net;

import com.zennetra.picamera.onvif.bean.BaseDevice;

/**
 * Results of a LAN search: each device as it answers, then the end of the round or an error.
 */
public interface DiscoveryListener {

    void onDeviceFound(BaseDevice device);

    void onDiscoveryFinished();

    void onDiscoveryError(String msg);
}
