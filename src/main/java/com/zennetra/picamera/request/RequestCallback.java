package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Receives the outcome of a RequestBuilder2 request. Callers override the hooks they use; the
 * builder calls every hook of an outcome, so each name the callers use gets it.
 */
public abstract class RequestCallback<Req, Resp> {

    // The class that the reply's data is parsed into (callers name it one of four ways).

    public Class<Resp> getResponseClass() {
        return null;
    }

    public Class<Resp> getDataClass() {
        return null;
    }

    public Class<Resp> getResponseType() {
        return null;
    }

    public Class<Resp> getResultType() {
        return null;
    }

    // Options.

    /** Callbacks run on the main thread unless one of these three says no. */
    public boolean callbackOnMainThread() {
        return true;
    }

    public boolean runOnMainThread() {
        return true;
    }

    public boolean isMainThread() {
        return true;
    }

    public boolean isExtended() {
        return false;
    }

    public boolean isSilent() {
        return false;
    }

    public boolean isAsync() {
        return true;
    }

    /** When false the request waits for its reply without a time limit. */
    public boolean isTimeoutEnabled() {
        return true;
    }

    public boolean isToastEnabled() {
        return false;
    }

    public boolean isCancelable() {
        return false;
    }

    /** A failed request (not a timeout) is sent once more when this is true. */
    public boolean shouldRetry() {
        return false;
    }

    public boolean shouldNotify() {
        return true;
    }

    // Start.

    public void onStart(RequestTask<Req> task) {
    }

    public void onRequestStart(RequestTask<Req> task) {
    }

    // Reply.

    public void onResponse(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    public void onSuccess(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    public void onRequestSuccess(RequestTask<Req> task, ApiResponse<Resp> response) {
    }

    public void onResponse(RequestTask<Req> task, TaskResponse<Resp> response) {
    }

    public void onResponse(RequestTask<Req> task, RequestResponse<Resp> response) {
    }

    public void onSuccess(RequestTask<Req> task, RequestResult<Resp> result) {
    }

    public void onSuccess(RequestTask<Req> task, RequestResponse<Resp> response) {
    }

    public void onSuccess2(RequestTask<Req> task, HttpResponse<Resp> response) {
    }

    // Failure: the request could not be sent or its reply not read.

    public void onFailed(RequestTask<Req> task, Exception e) {
    }

    public void onFailure(RequestTask<Req> task, Exception e) {
    }

    public void onFailure(RequestTask<Req> task) {
    }

    public void onFailure2(RequestTask<Req> task, Exception e) {
    }

    public void onError(RequestTask<Req> task, Exception e) {
    }

    public void onException(RequestTask<Req> task, Exception e) {
    }

    public void onRequestFailed(RequestTask<Req> task, Exception e) {
    }

    public void onConnectFailed(RequestTask<Req> task) {
    }

    public void onNetworkError(RequestTask<Req> task) {
    }

    // No reply in time.

    public void onTimeout(RequestTask<Req> task) {
    }

    public void onCancelled(RequestTask<Req> task) {
    }
}
