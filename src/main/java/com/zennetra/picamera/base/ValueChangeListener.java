/*
 * Typed listener for keyed value changes, with an enabled flag.
 */
package com.zennetra.picamera.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.push.ErrorInfo;

public interface ValueChangeListener<T> {
    boolean isEnabled();
    /**
     * By annotation only oldValue may be null, so an implementer must handle a missing previous
     * value.
     */
    void onValueChanged(@NonNull String key, @NonNull String source, @NonNull ErrorInfo info,
                        @Nullable T oldValue, @NonNull T newValue);
}
