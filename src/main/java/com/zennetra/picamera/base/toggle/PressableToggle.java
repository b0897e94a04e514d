/*
 * Activatable toggle that can also flip itself and take a pressed state.
 */
package com.zennetra.picamera.base.toggle;

public interface PressableToggle extends ActivatableToggle {
    void toggle();
    void setPressedState(boolean flag);
}
