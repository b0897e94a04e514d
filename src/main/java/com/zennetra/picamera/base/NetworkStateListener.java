/*
 * Callbacks for network type and connectivity changes; the type is one of the NETWORK_TYPE
 * constants.
 */
package com.zennetra.picamera.base;

public interface NetworkStateListener {
    int NETWORK_TYPE_NONE = 0;
    int NETWORK_TYPE_WIFI = 1;
    int NETWORK_TYPE_MOBILE = 2;

    void onNetworkStateChange(int networkType, boolean isConnected);
    void onNoConnectivity();
}
