package com.zennetra.picamera.camera.action;

/** What a PvrOpenAction found, when playback can't open; each caller handles the cases it needs. */
public interface PvrOpenCallback {
    /** No SD card in the camera. */
    default void onStorageUnavailable() {
    }

    default void onSdcardNotFormatted() {
    }

    default void onSdcardDamaged() {
    }

    default void onLoading() {
    }

    default void onLoaded() {
    }
}
