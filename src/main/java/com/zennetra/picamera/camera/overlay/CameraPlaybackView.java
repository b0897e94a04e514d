package com.zennetra.picamera.camera.overlay;

import com.zennetra.picamera.bean.CameraInfo;

/** The player's connecting overlay. */
public interface CameraPlaybackView {
    void startIconAnimation();

    void stopIconAnimation();

    void setCameraInfo(CameraInfo cameraInfo);
}
