package com.zennetra.picamera.friend.data;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class FriendListResponse extends BaseResponse {
}
