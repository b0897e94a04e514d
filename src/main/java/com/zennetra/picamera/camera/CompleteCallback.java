/*
 * Single-method callback interface; implementers supply onComplete, which takes no arguments and
 * returns nothing.
 */
package com.zennetra.picamera.camera;

public interface CompleteCallback {
    void onComplete();
}
