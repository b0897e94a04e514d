package com.zennetra.picamera.camera.action;

/** Opens SD-card playback of a camera after checking its card. */
public interface PvrOpenAction {
    void execute();
}
