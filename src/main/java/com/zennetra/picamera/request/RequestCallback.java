package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Receives the outcome of a RequestBuilder2 request. Callers override the hooks they use; the
 * builder calls every hook of an outcome, so each name the callers use gets it.
 */
public interface RequestCallback<Req, Resp> {

    // The class that the reply's data is parsed into (callers name it one of four ways).

    default Class<Resp> getResponseClass() {
        return null;
    }

    default Class<Resp> getDataClass() {
        return null;
    }

    default Class<Resp> getResponseType() {
        return null;
    }

    default Class<Resp> getResultType() {
        return null;
    }

    // Options.

    /** Callbacks run on the main thread unless one of these three says no. */
    default boolean callbackOnMainThread() {
        return true;
    }

    default boolean runOnMainThread() {
        return true;
    }

    default boolean isMainThread() {
        return true;
    }

    default boolean isExtended() {
        return false;
    }

    default boolean isSilent() {
        return false;
    }

    default boolean isAsync() {
        return true;
    }

    /** When false the request waits for its reply without a time limit. */
    default boolean isTimeoutEnabled() {
        return true;
    }

    default boolean isToastEnabled() {
        return false;
    }

    default boolean isCancelable() {
        return false;
    }

    /** A failed request (not a timeout) is sent once more when this is true. */
    default boolean shouldRetry() {
        return false;
    }

    default boolean shouldNotify() {
        return true;
    }

    // Start.

    default void onStart(RequestTask<Req> task) {
    }

    default void onRequestStart(RequestTask<Req> task) {
    }

    // Reply.

    default void onResponse(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    default void onSuccess(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    default void onRequestSuccess(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    default void onResponse(RequestTask<Req> task, TaskResponse<Resp> response) {
    }

    default void onResponse(RequestTask<Req> task, RequestResponse<Resp> response) {
    }

    default void onSuccess(RequestTask<Req> task, RequestResult<Resp> result) {
    }

    default void onSuccess(RequestTask<Req> task, RequestResponse<Resp> response) {
    }

    default void onSuccess(RequestTask<Req> task, HttpResponse<Resp> response) {
    }

    // Failure: the request could not be sent or its reply not read.

    default void onFailed(RequestTask<Req> task, Exception e) {
    }

    default void onFailure(RequestTask<Req> task, Exception e) {
    }

    default void onFailure(RequestTask<Req> task) {
    }

    default void onFailure2(RequestTask<Req> task, Exception e) {
    }

    default void onError(RequestTask<Req> task, Exception e) {
    }

    default void onException(RequestTask<Req> task, Exception e) {
    }

    default void onRequestFailed(RequestTask<Req> task, Exception e) {
    }

    default void onConnectFailed(RequestTask<Req> task) {
    }

    default void onNetworkError(RequestTask<Req> task) {
    }

    // No reply in time.

    default void onTimeout(RequestTask<Req> task) {
    }

    default void onCancelled(RequestTask<Req> task) {
    }
}
