package com.zennetra.picamera.device.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class DeviceBaseForAliyunResponse extends BaseResponse {
}
