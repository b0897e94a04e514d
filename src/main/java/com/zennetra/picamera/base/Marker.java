/*
 * Empty type with no methods; it only tags the classes that implement it.
 */
package com.zennetra.picamera.base;

public interface Marker {
}
