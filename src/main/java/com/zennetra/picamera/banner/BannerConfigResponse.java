package com.zennetra.picamera.banner;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class BannerConfigResponse extends BaseResponse {
}
