package com.zennetra.picamera.devicesetting.sky;

import androidx.annotation.NonNull;

import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;

import io.reactivex.CompletableEmitter;

/**
 * Turns one property load into a Completable: a load completes it, a failure ends it with an
 * error naming the screen that asked.
 */
class CompletableCallback implements DevicePropertyLoader.PropertyCallback {

    private final Object owner;
    private final CompletableEmitter emitter;

    CompletableCallback(Object owner, CompletableEmitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(@NonNull DeviceProperty property) {
        emitter.onComplete();
    }

    @Override
    public void onFailed() {
        emitter.onError(new IllegalStateException("device properties not loaded for " + owner.getClass().getSimpleName()));
    }
}
