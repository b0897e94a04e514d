package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * A row of the list-play screen that plays its camera: started while it is on screen, stopped when
 * it scrolls away, released when its holder is recycled.
 */
public interface CameraItemLifecycle {
    void startPlayer();

    void stopPlayer();

    void releasePlayer();

    void setCameraInfo(CameraInfo cameraInfo);

    default void resetState() {
    }

    default boolean isBinocular() {
        return false;
    }
}
