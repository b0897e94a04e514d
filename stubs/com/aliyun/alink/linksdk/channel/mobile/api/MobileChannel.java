/*
 * Stand-in for the Aliyun linksdk mobile channel (the cloud-to-app message channel). Nothing
 * arrives by itself: send() hands a message to the listeners that want its topic.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final List<IMobileDownstreamListener> listeners = new CopyOnWriteArrayList<>();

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

    /** Delivers one downstream message to every listener that handles its topic. */
    public void send(String topic, String data) {
        for (IMobileDownstreamListener l : listeners) {
            if (l.shouldHandle(topic)) {
                l.onCommand(topic, data);
            }
        }
    }
}
