// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.encoder;

import com.tencent.iot.video.link.listener.OnEncodeListener;
import com.tencent.iot.video.link.param.VideoEncodeParam;

/** Encodes nothing: each preview frame is handed on as it came, with its time since the first. */
public class VideoEncoder {
    private final VideoEncodeParam param;
    private OnEncodeListener listener;
    private long firstFrameTime = -1;
    private boolean stopped;

    public VideoEncoder(VideoEncodeParam param) {
        this.param = param;
    }

    public void setEncoderListener(OnEncodeListener listener) {
        this.listener = listener;
    }

    public void encoderH264(byte[] nv21, boolean mirror) {
        if (stopped || listener == null) return;
        long now = System.currentTimeMillis();
        if (firstFrameTime < 0) firstFrameTime = now;
        listener.onVideoEncoded(nv21, now - firstFrameTime, nv21.length);
    }

    public void stop() {
        stopped = true;
    }
}
