/*
 * Toggle whose locked state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface LockToggle extends ToggleBase {
    void setLocked(boolean flag);
}
