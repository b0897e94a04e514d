/*
 * Gives access to a holder of type T, bounded to PvrListView implementations.
 */
package com.zennetra.picamera.base;

public interface ListProvider<T extends PvrListView> {
    T getHolder();
}
