/*
 * Reports how a setup flow ended: done, cancelled, or an integer error.
 */
package com.zennetra.picamera.newcamera.wireless;

public interface WifiSetupCallback {
    public void onSetupDone();

    public void onSetupCancelled();

    public void onSetupError(int errorCode);
}
