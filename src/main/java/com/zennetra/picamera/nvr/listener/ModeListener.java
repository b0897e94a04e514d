/*
 * Receives the int position passed when a mode change is reported.
 */
package com.zennetra.picamera.nvr.listener;

public interface ModeListener {
    public void onModeChanged(int position);

}
