package com.zennetra.picamera.login.bean;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class WeChatLoginResult extends BaseResponse {
}
