package com.zennetra.picamera.camera.overlay;

/** A player overlay that lays itself out smaller when the player is shown small. */
public interface SmallScreenAdaptable {
    void setOnSmallScreen(boolean onSmallScreen);
}
