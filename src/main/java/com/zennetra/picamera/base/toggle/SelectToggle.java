/*
 * Toggle whose selected state can be set on or off.
 */
package com.zennetra.picamera.base.toggle;

public interface SelectToggle extends ToggleBase {
    void setSelected(boolean flag);
}
