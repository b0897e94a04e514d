package com.zennetra.picamera.monitor;

/**
 * Watches the phone's connectivity while registered and reports to its listener.
 */
public interface NetworkMonitor {
    void register();

    void unregister();
}
