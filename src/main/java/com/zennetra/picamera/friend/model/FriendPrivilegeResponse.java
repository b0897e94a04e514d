package com.zennetra.picamera.friend.model;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class FriendPrivilegeResponse extends BaseResponse {
}
