package com.zennetra.picamera.upgrade;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class ApkVersionResponse extends BaseResponse {
}
