/*
 * Toggle that can be set active or inactive, and reset.
 */
package com.zennetra.picamera.base.toggle;

public interface ActivatableToggle extends ToggleBase {
    void setActive(boolean flag);
    void reset();
}
