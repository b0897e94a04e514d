// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.listener;

public interface OnEncodeListener {
    void onAudioEncoded(byte[] data, long timestamp, long sizeType);

    void onVideoEncoded(byte[] data, long timestamp, long sizeType);
}
