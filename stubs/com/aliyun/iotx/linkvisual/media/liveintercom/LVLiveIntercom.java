// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

/**
 * Talk to a device: sends no audio; start reports the recorder started and the talk ready on the
 * main looper, stop reports the recorder ended (later, on the main looper).
 */
public class LVLiveIntercom {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILVLiveIntercomListener listener;
    private String iotId;
    private boolean mute;
    private LVLiveIntercomMode mode = LVLiveIntercomMode.SingleTalk;
    private int gainLevel;

    public LVLiveIntercom(Context context, AudioParams params) {
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
        this.mode = mode;
    }

    public void setGainLevel(int level) {
        this.gainLevel = level;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public void start(String iotId) {
        this.iotId = iotId;
        handler.post(() -> {
            if (listener == null || this.iotId == null) return;
            listener.onRecorderStart();
            listener.onTalkReady();
        });
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        ILVLiveIntercomListener l = listener;
        // the recorder ends on its own thread, after stop returns
        if (iotId != null && l != null) handler.post(l::onRecorderEnd);
        iotId = null;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        iotId = null;
        listener = null;
    }
}
