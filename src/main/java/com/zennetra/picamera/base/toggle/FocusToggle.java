/*
 * Selectable toggle that can also be given a focused state.
 */
package com.zennetra.picamera.base.toggle;

public interface FocusToggle extends SelectToggle {
    void setFocused(boolean flag);
}
