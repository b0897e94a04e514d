// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.xnet;

import java.util.HashMap;
import java.util.Map;

/**
 * The peer-to-peer channel to a device: no network. A started service with its parameters set
 * reports the channel ready (event 1004) on its own thread; sent data is counted and dropped;
 * the device status command answers that the device is free.
 */
public class XP2P {
    public static final int EVENT_READY = 1004;
    private static XP2PCallback callback;
    private static final Map<String, Long> sentBytes = new HashMap<>();

    public static synchronized void setCallback(XP2PCallback cb) {
        callback = cb;
    }

    public static synchronized int startService(String id, String productId, String deviceName) {
        if (id == null) return -1;
        sentBytes.put(id, 0L);
        return 0;
    }

    public static int setParamsForXp2pInfo(String id, String secretId, String secretKey, String xp2pInfo) {
        synchronized (XP2P.class) {
            if (!sentBytes.containsKey(id) || xp2pInfo == null) return -1;
        }
        Thread t = new Thread(() -> {
            XP2PCallback cb;
            synchronized (XP2P.class) {
                cb = callback;
            }
            if (cb != null) cb.xp2pEventNotify(id, "connected", EVENT_READY);
        }, "xp2p-" + id);
        t.start();
        return 0;
    }

    public static synchronized void stopService(String id) {
        sentBytes.remove(id);
    }

    public static String delegateHttpFlv(String id) {
        return "http://127.0.0.1/" + id + "/ipc.flv";
    }

    public static String postCommandRequestSync(String id, byte[] command, long len, long timeoutUs) {
        synchronized (XP2P.class) {
            if (!sentBytes.containsKey(id)) return "";
        }
        String cmd = new String(command, 0, (int) len);
        if (cmd.contains("cmd=get_device_st")) {
            return "[{\"status\":0}]";
        }
        return "[]";
    }

    public static void runSendService(String id, String params, boolean crypto) {
    }

    public static synchronized void dataSend(String id, byte[] data, int len) {
        Long n = sentBytes.get(id);
        if (n != null) sentBytes.put(id, n + len);
    }

    public static synchronized long getSentBytes(String id) {
        Long n = sentBytes.get(id);
        return n == null ? 0 : n;
    }
}
