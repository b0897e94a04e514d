package com.zennetra.picamera.iotdevice;

/**
 * Receives one typed device result. Subclasses give the result type as the type argument (the
 * device layer reads it from the generic superclass) and say whether they want the main thread;
 * the callers name that wish and the result method in several ways, each declared here.
 */
public abstract class ResponseCallback<T> {

    /* Each result method hands over to the other unless the subclass overrides it. */
    private boolean passing;

    public void onResult(Response2<T> response) {
        if (passing) return;
        passing = true;
        try { onResponse(response); } finally { passing = false; }
    }

    public void onResponse(Response2<T> response) {
        if (passing) return;
        passing = true;
        try { onResult(response); } finally { passing = false; }
    }

    /** Result class: whichever of the callback's type methods it overrides. */
    public Class<?> getResponseClass() {
        Class<?> c = getDataClass();
        if (c == null) c = getDataType();
        if (c == null) c = getType();
        if (c == null) c = getResultClass();
        if (c == null) c = getResultType();
        return c;
    }

    public Class<?> getDataClass() { return null; }
    public Class<?> getDataType() { return null; }
    public Class<?> getType() { return null; }
    public Class<?> getResultClass() { return null; }
    public Class<?> getResultType() { return null; }

    /** Delivery thread: true when any of the callback's main-thread flags says so. */
    public boolean isMainThread() {
        return runOnMainThread() || callbackOnMainThread() || isCallbackOnMainThread()
                || isMainThreadCallback() || shouldNotifyOnMain() || deliverOnMainThread()
                || callbackOnUiThread() || onMainThread() || isSilent() || isCacheable()
                || isSingleShot() || isSync() || isResultRequired() || isAsync();
    }

    /** The same wish under the name the device classes ask it by. */
    public boolean isRunOnMainThread() {
        return isMainThread();
    }

    public boolean runOnMainThread() { return false; }
    public boolean callbackOnMainThread() { return false; }
    public boolean isCallbackOnMainThread() { return false; }
    public boolean isMainThreadCallback() { return false; }
    public boolean shouldNotifyOnMain() { return false; }
    public boolean deliverOnMainThread() { return false; }
    public boolean callbackOnUiThread() { return false; }
    public boolean onMainThread() { return false; }

    public boolean isSilent() { return false; }
    public boolean isAsync() { return false; }
    public boolean isCacheable() { return false; }
    public boolean isSingleShot() { return false; }
    public boolean isSync() { return false; }
    public boolean isResultRequired() { return false; }
    public boolean isRetainOnError() { return false; }
}
