package com.zennetra.picamera.request;

/**
 * A request bean that RequestBuilder2 sends: it names the cloud path; its fields are the JSON
 * body.
 */
public interface CloudRequest {

    /** The API path, e.g. "/uc/unbindAccountAndDev". */
    String getPath();
}
