/*
 * Toggle whose open state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface OpenToggle extends ToggleBase {
    void setOpen(boolean flag);
}
