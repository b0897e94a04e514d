package com.zennetra.picamera.tvtelephonecall;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class RoomValidationResult extends BaseResponse {
}
