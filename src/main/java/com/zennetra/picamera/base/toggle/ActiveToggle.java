/*
 * Toggle with a checked state that can be read and set.
 */
package com.zennetra.picamera.base.toggle;

public interface ActiveToggle extends ToggleBase {
    boolean isChecked();
    void setChecked(boolean flag);
}
