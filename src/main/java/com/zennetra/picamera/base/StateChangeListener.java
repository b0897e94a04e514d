/*
 * Callback receiving an integer state and a boolean flag when that state changes.
 */
package com.zennetra.picamera.base;

public interface StateChangeListener {
    void onStateChanged(int state, boolean flag);
}
