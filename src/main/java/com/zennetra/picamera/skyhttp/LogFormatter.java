package com.zennetra.picamera.skyhttp;

/**
 * Formats a stored access token into the value the cloud takes in its Blade-Auth header (and the
 * cast library as its "blade"): "bearer TOKEN".
 */
public class LogFormatter {

    public static String format(String token) {
        return token == null ? "" : "bearer " + token;
    }
}
