/*
 * Contract for a component that can be started, stopped and asked whether it is running.
 */
package com.zennetra.picamera;

/**
 * Lifecycle interface.
 */
public interface Lifecycle {
    void start();
    void stop();
    boolean isRunning();
}
