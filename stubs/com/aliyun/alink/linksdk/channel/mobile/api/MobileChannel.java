/*
 * Stand-in for the Aliyun linksdk mobile channel (the cloud-to-app message channel). Nothing
 * arrives by itself: send() hands a message to the listeners that want its topic. The stand-in
 * channel is in-process, so it counts as connected; a connect listener is told that at once.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final List<IMobileDownstreamListener> listeners = new CopyOnWriteArrayList<>();
    private final List<IMobileConnectListener> connectListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void registerDownstreamListener(boolean persistent, IMobileDownstreamListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        listeners.remove(listener);
    }

    public MobileConnectState getMobileConnectState() {
        return MobileConnectState.CONNECTED;
    }

    public void registerConnectListener(boolean persistent, IMobileConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
            listener.onConnectStateChange(getMobileConnectState());
        }
    }

    public void unRegisterConnectListener(IMobileConnectListener listener) {
        connectListeners.remove(listener);
    }

    /** Delivers one downstream message to every listener that handles its topic. */
    public void send(String topic, String data) {
        for (IMobileDownstreamListener l : listeners) {
            if (l.shouldHandle(topic)) {
                l.onCommand(topic, data);
            }
        }
    }
}
