package com.zennetra.picamera.bean.user;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class UserRelationInfo extends BaseResponse {
}
