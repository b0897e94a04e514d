// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.param;

public class MicParam {
    public int audioSource;
    public int sampleRateInHz;
    public int channelConfig;
    public int audioFormat;

    public static class Builder {
        private final MicParam p = new MicParam();

        public Builder setAudioSource(int v) {
            p.audioSource = v;
            return this;
        }

        public Builder setSampleRateInHz(int v) {
            p.sampleRateInHz = v;
            return this;
        }

        public Builder setChannelConfig(int v) {
            p.channelConfig = v;
            return this;
        }

        public Builder setAudioFormat(int v) {
            p.audioFormat = v;
            return this;
        }

        public MicParam build() {
            return p;
        }
    }
}
