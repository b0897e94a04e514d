/*
 * Toggle whose hidden state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface HiddenToggle extends ToggleBase {
    void setHidden(boolean flag);
}
