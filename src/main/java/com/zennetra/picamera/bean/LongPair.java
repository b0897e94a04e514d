/*
 * Stores two long values, first and second, and exposes no accessors.
 */
package com.zennetra.picamera.bean;

public class LongPair {
    private long first;
    private long second;
}
