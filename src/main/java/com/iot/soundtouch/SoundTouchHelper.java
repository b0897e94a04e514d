/*
 * Declares a final class with no members whose private constructor blocks instantiation.
 */
package com.iot.soundtouch;

public final class SoundTouchHelper {
    private SoundTouchHelper() {
    }
}
