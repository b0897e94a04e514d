package com.zennetra.picamera.request;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Reply of a LinkVisual detection task: the same envelope as ApiResponse.
 */
public class TaskResponse<T> extends ApiResponse<T> {
}
