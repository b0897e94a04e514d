/*
 * Empty root type that every toggle interface in this package extends.
 */
package com.zennetra.picamera.base.toggle;

public interface ToggleBase {
}
