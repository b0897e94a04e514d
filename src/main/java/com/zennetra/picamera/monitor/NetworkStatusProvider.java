package com.zennetra.picamera.monitor;

/**
 * Answers what the phone is connected through right now.
 */
public interface NetworkStatusProvider {
    boolean isWifiConnected();

    boolean isMobileConnected();

    boolean isConnected();
}
