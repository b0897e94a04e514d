/*
 * Declares a final class with no members whose private constructor blocks instantiation.
 */
package com.iot.voice.changer;

public final class VoiceChangerHelper {
    private VoiceChangerHelper() {

    }
}
