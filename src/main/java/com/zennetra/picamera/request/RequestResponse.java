package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Reply of a request, as some callbacks name it: the same envelope as ApiResponse.
 */
public class RequestResponse<T> extends ApiResponse<T> {
}
