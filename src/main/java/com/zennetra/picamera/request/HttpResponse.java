package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Reply of an HTTP-style request: the same envelope as ApiResponse.
 */
public class HttpResponse<T> extends ApiResponse<T> {
}
