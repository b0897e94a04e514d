package com.sky.clientcommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes each message to its owner. It holds the owner weakly, so a
 * pending delayed message does not keep a finished screen alive; messages for a collected owner
 * are dropped.
 */
public class MessageHandler extends Handler {
    private final WeakReference<HandlerCallback> owner;

    public MessageHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        owner = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = owner.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }
}
