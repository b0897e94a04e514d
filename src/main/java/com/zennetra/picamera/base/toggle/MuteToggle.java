/*
 * Toggle whose muted state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface MuteToggle extends ToggleBase {
    void setMuted(boolean flag);
}
