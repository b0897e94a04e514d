/*
 * Contract for an object that can be cleared, checked for validity and recycled.
 */
package com.zennetra.picamera.base;

public interface Disposable2 {
    void clear();
    boolean isValid();
    void recycle();
}
