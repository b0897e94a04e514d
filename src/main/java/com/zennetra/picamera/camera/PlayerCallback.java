/*
 * Declares the three notifications that CameraLivePlayerHelper forwards to its caller: errors,
 * error retries with a delay, and playback stops.
 */
package com.zennetra.picamera.camera;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface PlayerCallback {
    int CALLBACK_ID = -825242872;

    void onPlayerError(PlayerException error);

    void onPlaybackStopped();

    void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis);
}
