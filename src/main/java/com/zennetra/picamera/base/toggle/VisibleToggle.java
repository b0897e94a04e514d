/*
 * Toggle whose visible state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface VisibleToggle extends ToggleBase {
    void setVisible(boolean flag);
}
