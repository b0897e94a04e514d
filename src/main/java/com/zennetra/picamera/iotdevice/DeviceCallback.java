package com.zennetra.picamera.iotdevice;

import androidx.annotation.NonNull;

/**
 * Result of one property write or service call sent through the IoT panel. The panel reports
 * (success, payload); onComplete reads the payload into a DeviceResponse and hands it on.
 * The callers name the "deliver on the main thread" wish and the result method in several ways;
 * each is declared here and any of them counts.
 */
public abstract class DeviceCallback {

    public void onComplete(boolean success, Object payload) {
        if (isCancelled() || isCanceled()) {
            return;
        }
        onResponse(DeviceResponse.fromPanelResult(success, payload));
    }

    /*
     * The three result methods pass the response on to each other until one that the subclass
     * overrides takes it; the round stops before it comes back to where it started.
     */
    private int hops = -1;

    public void onResponse(@NonNull DeviceResponse response) {
        pass(response, 0);
    }

    public void onResult(@NonNull DeviceResponse response) {
        pass(response, 1);
    }

    public void onSuccess(@NonNull DeviceResponse response) {
        pass(response, 2);
    }

    private void pass(DeviceResponse response, int from) {
        boolean top = hops < 0;
        if (top) hops = 0;
        if (hops >= 2) return;
        hops++;
        try {
            if (from == 0) onResult(response);
            else if (from == 1) onSuccess(response);
            else onResponse(response);
        } finally {
            if (top) hops = -1;
        }
    }

    /** Delivery thread: true when any of the callback's main-thread flags says so. */
    public boolean isRunOnMainThread() {
        return isMainThread() || callbackOnMainThread() || runOnMainThread() || isUiCallback()
                || isMainThreadCallback() || isCallbackOnMainThread() || callbackOnUiThread()
                || callOnMainThread() || shouldRunOnMainThread() || shouldNotify() || isActive()
                || needResponse() || isEnabled() || shouldReceiveResult() || isSilent();
    }

    public boolean isMainThread() { return false; }
    public boolean callbackOnMainThread() { return false; }
    public boolean runOnMainThread() { return false; }
    public boolean isUiCallback() { return false; }
    public boolean isMainThreadCallback() { return false; }
    public boolean isCallbackOnMainThread() { return false; }
    public boolean callbackOnUiThread() { return false; }
    public boolean callOnMainThread() { return false; }
    public boolean shouldRunOnMainThread() { return false; }
    public boolean shouldNotify() { return false; }
    public boolean isActive() { return false; }
    public boolean needResponse() { return false; }
    public boolean isEnabled() { return false; }
    public boolean shouldReceiveResult() { return false; }
    public boolean isSilent() { return false; }
    public boolean isCancelled() { return false; }
    public boolean isCanceled() { return false; }
}
