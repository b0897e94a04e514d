/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.zennetra.picamera.alarm;

public abstract class JcpConfigBase {
}
