package com.zennetra.picamera.bean;

/**
 * The live player a screen last attached to a camera, kept with the camera's info so that the
 * next screen can find it.
 */
public class Player {
    private Object playerHandle;

    public Object getPlayerHandle() {
        return playerHandle;
    }

    public void setPlayerHandle(Object playerHandle) {
        this.playerHandle = playerHandle;
    }
}
