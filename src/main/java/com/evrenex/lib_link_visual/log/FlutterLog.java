/*
 * Static logging helpers that format a message with String.format and write it to Android's log
 * under one fixed tag, at debug or error level, with an optional exception attached to errors.
 */
package com.evrenex.lib_link_visual.log;

import android.util.Log;

public class FlutterLog {
    private static final String TAG = "CzfFlutterBridge";

    static public void debug(final String format, final Object... formatObjFrom) {
        Log.d(TAG, String.format(format, formatObjFrom));
    }

    static public void errorWithException(final String format, final Exception e, final Object... formatObjFrom) {
        Log.e(TAG, String.format(format, formatObjFrom), e);
    }

    static public void error(final String format, final Object... formatObjFrom) {
        Log.e(TAG, String.format(format, formatObjFrom));
    }

}
