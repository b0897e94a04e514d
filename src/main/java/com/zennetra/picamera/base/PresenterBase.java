package com.zennetra.picamera.base;

/**
 * A screen part's presenter: init binds it to its views, start fills them.
 */
public interface PresenterBase {
    void init();

    void start();
}
