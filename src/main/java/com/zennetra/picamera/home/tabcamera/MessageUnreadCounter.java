package com.zennetra.picamera.home.tabcamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread alarm messages per device (iotId), as last reported by the cloud; the total is the
 * messages tab's badge.
 */
public class MessageUnreadCounter {

    private static final MessageUnreadCounter INSTANCE = new MessageUnreadCounter();

    private final Map<String, Integer> counts = new HashMap<>();

    public static MessageUnreadCounter getInstance() {
        return INSTANCE;
    }

    public synchronized void setCount(String iotId, int count) {
        counts.put(iotId, Math.max(0, count));
    }

    public synchronized int getCount(String iotId) {
        Integer count = counts.get(iotId);
        return count == null ? 0 : count;
    }

    public synchronized int getTotal() {
        int total = 0;
        for (int count : counts.values()) {
            total += count;
        }
        return total;
    }

    public synchronized void removeCount(String iotId) {
        counts.remove(iotId);
    }

    public synchronized void clear() {
        counts.clear();
    }
}
