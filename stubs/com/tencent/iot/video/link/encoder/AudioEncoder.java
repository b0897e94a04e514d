// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.encoder;

import com.tencent.iot.video.link.listener.OnEncodeListener;
import com.tencent.iot.video.link.param.AudioEncodeParam;
import com.tencent.iot.video.link.param.MicParam;

/** Records nothing: while started it hands on a silent 20 ms frame every 20 ms. */
public class AudioEncoder {
    private final MicParam micParam;
    private OnEncodeListener listener;
    private volatile Thread thread;

    public AudioEncoder(MicParam micParam, AudioEncodeParam encodeParam, boolean enableAEC, boolean enableAGC) {
        this.micParam = micParam;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) return;
        final int frameBytes = Math.max(1, micParam.sampleRateInHz / 50);
        thread = new Thread(() -> {
            long ts = 0;
            while (thread == Thread.currentThread()) {
                OnEncodeListener l = listener;
                if (l != null) l.onAudioEncoded(new byte[frameBytes], ts, frameBytes);
                ts += 20;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "audio-encoder");
        thread.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) t.interrupt();
    }
}
