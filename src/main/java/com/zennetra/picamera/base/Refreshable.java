/*
 * Single-method contract for anything that can be told to refresh itself.
 */
package com.zennetra.picamera.base;

public interface Refreshable {
    void refresh();
}
