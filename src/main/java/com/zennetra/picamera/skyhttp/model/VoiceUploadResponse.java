package com.zennetra.picamera.skyhttp.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class VoiceUploadResponse extends BaseResponse {
}
