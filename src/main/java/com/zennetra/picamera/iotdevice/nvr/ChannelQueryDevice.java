package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * A device with channels (an NVR) that tells which device sits on each channel. Blocking: call it
 * off the main thread.
 */
public interface ChannelQueryDevice {
    ApiResponse<ChannelQueryResult> queryChannels();
}
