package com.zennetra.picamera.feature;

/**
 * Whether the camera in view is making a panorama (turning by itself to take it). While it is,
 * the controls that move or record are held. A screen keeps one instance: update publishes its
 * state, hide clears it when the screen leaves the panorama. No screen here starts a panorama, so
 * the state stays false.
 */
public class FeatureFlags {
    private static volatile boolean active = false;

    private boolean makingPanorama = false;

    public static boolean isActive() {
        return active;
    }

    public void update() {
        active = makingPanorama;
    }

    public void hide() {
        makingPanorama = false;
        active = false;
    }
}
