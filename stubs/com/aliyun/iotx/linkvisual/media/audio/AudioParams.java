// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.audio;

/** Audio format of the intercom: channels, sample rate, encoding. */
public class AudioParams {
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(1, 8000, "G711A");
    public static final AudioParams AUDIOPARAM_MONO_16K_G711A = new AudioParams(1, 16000, "G711A");

    public final int channels;
    public final int sampleRate;
    public final String encoding;

    public AudioParams(int channels, int sampleRate, String encoding) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.encoding = encoding;
    }
}
