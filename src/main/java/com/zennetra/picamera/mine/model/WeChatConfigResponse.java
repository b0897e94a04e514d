package com.zennetra.picamera.mine.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class WeChatConfigResponse extends BaseResponse {
}
