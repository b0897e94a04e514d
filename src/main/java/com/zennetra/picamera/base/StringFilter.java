/*
 * Predicate over a string; apply returns whether the string passes.
 */
package com.zennetra.picamera.base;

public interface StringFilter {
    boolean apply(String str);
}
