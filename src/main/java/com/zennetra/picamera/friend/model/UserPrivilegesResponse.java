package com.zennetra.picamera.friend.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class UserPrivilegesResponse extends BaseResponse {
}
