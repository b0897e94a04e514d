package com.zennetra.picamera.camera.p;

/** A player overlay that lays itself out smaller when the player is shown small. */
public interface SmallScreenAdaptable {
    void setOnSmallScreen(boolean onSmallScreen);
}
