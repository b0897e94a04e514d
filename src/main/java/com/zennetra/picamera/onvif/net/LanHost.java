package com.zennetra.picamera.onvif.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * The multicast, broadcast and fixed LAN addresses the code names go through here: when the
 * system property picamera.lan.host is set (runs and tests set 127.0.0.1), every one of them is
 * that host instead.
 */
public final class LanHost {

    public static final String PROPERTY = "picamera.lan.host";

    private LanHost() {
    }

    public static String resolve(String address) {
        String host = System.getProperty(PROPERTY);
        return host == null || host.isEmpty() ? address : host;
    }

    /** Joins the group only when the address is a multicast one (a set host is plain unicast). */
    public static void joinGroup(MulticastSocket socket, InetAddress group) throws IOException {
        if (group != null && group.isMulticastAddress()) {
            socket.joinGroup(group);
        }
    }

    public static void leaveGroup(MulticastSocket socket, InetAddress group) throws IOException {
        if (group != null && group.isMulticastAddress()) {
            socket.leaveGroup(group);
        }
    }
}
