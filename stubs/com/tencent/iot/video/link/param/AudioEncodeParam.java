// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.param;

public class AudioEncodeParam {
    public int bitRate = 32000;

    public static class Builder {
        public AudioEncodeParam build() {
            return new AudioEncodeParam();
        }
    }
}
