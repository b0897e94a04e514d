package com.zennetra.picamera.uploadlog.bean;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class FeedbackResult extends BaseResponse {
}
