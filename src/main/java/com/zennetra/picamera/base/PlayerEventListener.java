package com.zennetra.picamera.base;

/**
 * Receives player state changes: prepared, started, paused, stopped and error.
 */
public interface PlayerEventListener {

    void onPlayerPrepared();
    void onPlayerStarted();

    void onPlayerPaused();

    void onPlayerStopped();

    void onPlayerError();
}
