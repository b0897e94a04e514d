package com.zennetra.picamera.bean.response;

import com.zennetra.picamera.bean.P2PVideoEncoderOptions;

/**
 * The settings screens' name for VideoEncoderOptions (whose simple name they already use for the
 * chosen encoder values): one stream's encoder choices, read from the camera's VideoOption.
 */
public class EncoderOptions extends VideoEncoderOptions {
    public EncoderOptions(P2PVideoEncoderOptions options) {
        super(options);
    }
}
