/*
 * Callback that reports a new on/off state through one boolean method.
 */
package com.zennetra.picamera.onvif;

public interface ValueChangeListener {
    public void onValueChanged(boolean on);
}
