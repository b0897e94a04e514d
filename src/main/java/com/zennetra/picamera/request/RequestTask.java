package com.zennetra.picamera.request;

/**
 * One running request started by RequestBuilder2; callbacks get it back with their result.
 */
public class RequestTask<Req> {

    private final Req request;
    private volatile boolean finished;

    RequestTask(Req request) {
        this.request = request;
    }

    public Req getRequest() {
        return request;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Marks the task done; returns false when it already was (a late reply after a timeout). */
    synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }
}
