package com.zennetra.picamera.newcamera.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class DeviceInfoResponse extends BaseResponse {
}
