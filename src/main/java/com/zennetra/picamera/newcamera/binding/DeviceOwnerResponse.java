package com.zennetra.picamera.newcamera.binding;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class DeviceOwnerResponse extends BaseResponse {
}
