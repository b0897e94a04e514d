// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.param;

public class VideoEncodeParam {
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;

    public static class Builder {
        private final VideoEncodeParam p = new VideoEncodeParam();

        public Builder setSize(int width, int height) {
            p.width = width;
            p.height = height;
            return this;
        }

        public Builder setFrameRate(int v) {
            p.frameRate = v;
            return this;
        }

        public Builder setBitRate(int v) {
            p.bitRate = v;
            return this;
        }

        public VideoEncodeParam build() {
            return p;
        }
    }
}
