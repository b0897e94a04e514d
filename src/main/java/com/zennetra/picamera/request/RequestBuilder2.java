package com.zennetra.picamera.request;

/**
 * Builds one cloud request from a request bean and sends it with {@link #execute()}. The bean
 * names its path in a static field PATH (and its API version in API_VERSION); its fields go as
 * the JSON body. The reply's "data" is read as the callback's response class.
 *
 * @param <Req>  the request bean
 * @param <Resp> the type of the reply's "data"
 */
public class RequestBuilder2<Req, Resp> {

    private Req request;
    private RequestCallback<Req, Resp> callback;
    private long timeout = 10000L;

    public RequestBuilder2<Req, Resp> setRequest(Req request) {
        this.request = request;
        return this;
    }

    public RequestBuilder2<Req, Resp> setCallback(RequestCallback<Req, Resp> callback) {
        this.callback = callback;
        return this;
    }

    /** Milliseconds until the request counts as timed out (10 s unless set). */
    public RequestBuilder2<Req, Resp> setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestTask<Req> execute(RequestCallback<Req, Resp> callback) {
        this.callback = callback;
        return execute();
    }

    /** Sends the request on a background thread and returns its task. */
    public RequestTask<Req> execute() {
        RequestTask<Req> task = new RequestTask<>(request, timeout);
        task.start(callback);
        return task;
    }
}
