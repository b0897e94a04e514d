/*
 * Basic player control: prepare, start, pause, resume, stop and release, with state queries and
 * playback speed.
 */
package com.zennetra.picamera.base;

public interface PlayerCore {
    boolean isLoading();
    boolean isBuffering();
    void prepare();
    boolean isPlaying();
    void resume();
    void pause();
    void release();
    boolean isStopped();
    void setSpeed(float speed);
    boolean start(long duration);
    void stop();
    void stopRecord();
}
