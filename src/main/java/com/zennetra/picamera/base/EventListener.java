package com.zennetra.picamera.base;

import androidx.annotation.NonNull;

import com.zennetra.picamera.push.EventInfo;

/**
 * Receiver of push events, each given as a non-null key and EventInfo, plus an enabled flag.
 */
public interface EventListener {
    boolean isEnabled();
    void onEvent(@NonNull String key, @NonNull EventInfo info);
}
