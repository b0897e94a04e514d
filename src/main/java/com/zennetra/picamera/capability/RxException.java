/*
 * Checked exception whose two-argument constructor keeps the cause and joins the cause's message
 * onto its own detail message.
 */
package com.zennetra.picamera.capability;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class RxException extends Exception {
    private static final String TAG = "RxException";

    public RxException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    public RxException(@NonNull String detailMessage, Throwable throwable) {
        super(appendPreviousMessage(detailMessage, throwable), throwable);
    }

    private static String appendPreviousMessage(String previous, Throwable throwable) {
        // For example, "Load failed" with a cause whose message is "timeout" becomes "Load
        // failed--prev message-->timeout". A null or empty cause message leaves the detail
        // unchanged. The cause itself must be non-null.
        return TextUtils.isEmpty(throwable.getMessage()) ? previous : previous + "--prev message-->" + throwable.getMessage();
    }
}
