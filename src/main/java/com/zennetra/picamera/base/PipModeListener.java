/*
 * Switches float mode and picture-in-picture support on or off.
 */
package com.zennetra.picamera.base;

public interface PipModeListener {
    void setFloatMode(boolean enabled);
    void setPipEnable(boolean enabled);
}
