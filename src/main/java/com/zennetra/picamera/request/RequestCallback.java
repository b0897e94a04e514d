package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * What a RequestBuilder2 request reports. Exactly one of onTimeout, onFailed, onCancelled and
 * onResponse is called per request, on the main thread unless callbackOnMainThread says no.
 *
 * @param <Req>  the request bean
 * @param <Resp> the type of the reply's "data"
 */
public interface RequestCallback<Req, Resp> {

    /** The class "data" is read as; null leaves it as parsed JSON (maps and lists). */
    default Class<Resp> getResponseClass() {
        return null;
    }

    default boolean callbackOnMainThread() {
        return true;
    }

    /** Whether a request that timed out or failed to connect is sent once more. */
    default boolean shouldRetry() {
        return false;
    }

    /** Whether RequestTask.cancel may stop the request; onCancelled then follows. */
    default boolean isCancelable() {
        return false;
    }

    default void onStart(RequestTask<Req> task) {
    }

    default void onCancelled(RequestTask<Req> task) {
    }

    default void onTimeout(RequestTask<Req> task) {
    }

    default void onFailed(RequestTask<Req> task, Exception e) {
    }

    /** The server answered; response.getCode() tells whether the request succeeded (200). */
    void onResponse(RequestTask<Req> task, ApiResponse<Resp> response);
}
